/*
 * Holds the product IDs for the one-time purchase and both subscriptions.
 */
package app.billing

object ProductIds {

    var allTimeInappId = "all_time_inapp"

    // Subscriptions
    var yearlyPremiumSubsId = "yearly_premium_subs"
    var monthlyPremiumSubsId = "monthly_premium_subs"

}
