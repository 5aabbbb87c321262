/*
 * Holds app-wide billing state: the wrapper around the billing client, the loaded SKU details, and
 * whether premium is owned. savePremiumPurchase and refreshPurchases write premium status to
 * shared preferences. isPremium reads it back and caches it in memory until the next write clears
 * the cache. The lateinit wrapper and loaded-listener must be assigned before setup finishes,
 * because the listener callbacks read them.
 */
package app.billing

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import app.AppGlobals

object BillingManager {

    lateinit var billingWrapper: BillingWrapper

    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Set by the caller to hear every purchase update, successful or not; while null, updates are
     * only saved.
     */
    var purchaseUpdateListener: ((BillingResult, List<Purchase>?) -> Unit)? = null
    lateinit var billingManagerListener: SkusLoadedListener
    /**
     * Null until the in-app SKU details response arrives; subscription details are appended to it
     * afterwards.
     */
    var skuDetailsList: MutableList<SkuDetails>? = null

    private var hasPremiumCache: Boolean? = null

    val PRODUCTS = listOf(
        BillingProduct(ProductIds.allTimeInappId, "inapp", false),

        // Subscriptions
        BillingProduct(ProductIds.yearlyPremiumSubsId, "subs", false),
        BillingProduct(ProductIds.monthlyPremiumSubsId, "subs", false)
    )

    /**
     * Starts checkout for the one-time product only, and returns without action when its details
     * have not loaded yet.
     */
    fun launchBillingFlow(activity: Activity) {
        val skuDetails = skuDetailsList?.find { it.sku == ProductIds.allTimeInappId }
        val skuDetailsList = skuDetails ?: return
        billingWrapper.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetailsList)
            .build()
        )
    }

    /**
     * Clearing the cache makes the next isPremium read reload from prefs, whose in-memory copy
     * apply() updates at once. Only the first SKU is stored as the product ID, and a later
     * matching purchase overwrites the token.
     */
    fun savePremiumPurchase(purchase: Purchase) {
        hasPremiumCache = null
        AppGlobals.prefs.edit()
            .putBoolean("has_premium", true)
            .putString("premium_purchase_token", purchase.purchaseToken)
            .putString("premium_product_id", purchase.skus.firstOrNull())
            .apply()
    }

    val isPremium: Boolean
        get() {
            if (hasPremiumCache == null) {
                hasPremiumCache = AppGlobals.prefs.getBoolean("has_premium", false)
            }
            return hasPremiumCache!!
        }

    /**
     * Reconciles stored premium with the client's cached purchase list. A null list leaves stored
     * state as it is. An empty list, or one holding only pending or unknown purchases, leaves
     * hasPremium false and clears premium.
     */
    fun refreshPurchases() {
        val billingClient = billingWrapper.billingClient
        val purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).purchasesList
        purchases ?: return
        var hasPremium = false
        for (purchase in purchases) {
            // Is product a valid SKU
            val valid = PRODUCTS.find { it.productId in purchase.skus }
            if (valid == null || purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue
            }
            // Each unacknowledged completed purchase is acknowledged here before it grants
            // premium.
            if (!purchase.isAcknowledged) {
                // Acknowledge purchase
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { }
                billingWrapper.billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)
            }
            when {
                ProductIds.allTimeInappId in purchase.skus -> {
                    hasPremium = true
                    savePremiumPurchase(purchase)
                }
                ProductIds.yearlyPremiumSubsId in purchase.skus -> {
                    hasPremium = true
                    savePremiumPurchase(purchase)
                }
                ProductIds.monthlyPremiumSubsId in purchase.skus -> {
                    hasPremium = true
                    savePremiumPurchase(purchase)
                }
            }
        }
        if (hasPremium == false) {
            // Remove Premium
            hasPremiumCache = null
            AppGlobals.prefs.edit()
                .putBoolean("has_premium", false)
                .putString("premium_purchase_token", null)
                .putString("premium_product_id", null)
                .apply()
        }
    }
}
