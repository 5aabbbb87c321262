/*
 * Reacts to billing client events. After a successful setup it splits PRODUCTS by type, requests
 * in-app SKU details, and reconciles stored premium with the client's purchases. The in-app
 * details callback then requests the subscription details. On a purchase update it saves premium
 * for each completed purchase of a known product, then hands the result to
 * BillingManager.purchaseUpdateListener if one is set.
 */
package app.billing

import logging.ErrorLogger
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

class BillingListenerImpl : BillingEventListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        ErrorLogger.log("Billing onBillingSetupFinished >> ${billingResult.responseCode}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // With the current PRODUCTS this gives ["all_time_inapp"] here, and the next line
            // gives the two subscription IDs.
            val iapProductIds = BillingManager.PRODUCTS.filter { it.productType == "inapp" }.map { it.productId }
            val subProductIds = BillingManager.PRODUCTS.filter { it.productType == "subs" }.map { it.productId }
            val billingWrapper = BillingManager.billingWrapper
            billingWrapper.querySkuDetailsAsync("inapp", iapProductIds, SkuListCallback(subProductIds))
            BillingManager.refreshPurchases()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (purchase in purchases) {

                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    // Only completed purchases unlock premium
                    continue
                }

                if (ProductIds.allTimeInappId in purchase.skus) {
                    BillingManager.savePremiumPurchase(purchase)
                } else if (ProductIds.yearlyPremiumSubsId in purchase.skus) {
                    BillingManager.savePremiumPurchase(purchase)
                } else if (ProductIds.monthlyPremiumSubsId in purchase.skus) {
                    BillingManager.savePremiumPurchase(purchase)
                }

            }

        }

        // Invoked for every result, including errors and a null list, so the caller also hears
        // about cancellations and failures.
        BillingManager.purchaseUpdateListener?.invoke(billingResult, purchases)

    }

}
