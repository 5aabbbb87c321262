/*
 * Callback fired once in-app SKU details have loaded into BillingManager.
 */
package app.billing

interface SkusLoadedListener {
    fun onSkusLoaded()
}
