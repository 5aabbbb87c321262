/*
 * Appends details from the chained subscription query to the list SkuListCallback stored; null
 * responses are ignored.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

class SkuDetailsAccumulator : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        val skuDetailsList = skuDetailsList ?: return
        BillingManager.skuDetailsList?.addAll(skuDetailsList)
    }
}
