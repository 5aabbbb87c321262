/*
 * Holds the BillingClient and the event listener that setup results reach, and builds SKU detail
 * queries from a type and product IDs.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

class BillingWrapper(val listener: BillingEventListener) {

    /**
     * Must be assigned before any query or BillingManager call reads it.
     */
    lateinit var billingClient: BillingClient

    fun querySkuDetailsAsync(@BillingClient.SkuType skuType: String, skuNames: List<String>, listener: SkuDetailsResponseListener) {
        val params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(ArrayList(skuNames)).build()
        billingClient.querySkuDetailsAsync(params, listener)
    }
}
