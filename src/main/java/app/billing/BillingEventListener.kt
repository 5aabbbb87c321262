/*
 * Receives billing client setup results and purchase updates, which BillingListenerImpl turns into
 * premium state.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

interface BillingEventListener {

    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}
