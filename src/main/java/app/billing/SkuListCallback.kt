/*
 * Takes the in-app SKU details response and replaces BillingManager's list with it. It reports
 * onSkusLoaded only when the client is ready and at least one detail arrived. Either way, it then
 * chains the subscription query.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class SkuListCallback(private val skuNames: List<String>) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        BillingManager.skuDetailsList = skuDetailsList
        val skuListSize = skuDetailsList?.size ?: 0
        if (BillingManager.billingWrapper.billingClient.isReady && skuListSize > 0) {
            BillingManager.billingManagerListener.onSkusLoaded()
        }
        BillingManager.billingWrapper.querySkuDetailsAsync("subs", skuNames, SkuDetailsAccumulator())
    }
}
