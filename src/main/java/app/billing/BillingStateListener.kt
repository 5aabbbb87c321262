/*
 * Forwards the client's setup result to the wrapper's event listener, which starts SKU loading and
 * the purchase refresh.
 */
package app.billing

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class BillingStateListener(private val wrapper: BillingWrapper) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        wrapper.listener.onBillingSetupFinished(billingResult)
    }

    override fun onBillingServiceDisconnected() {

    }
}
