/*
 * Records ad removal only when both the success flag and BillingManager.isPremium are true,
 * without touching any views.
 */
package app.ui.listeners

import analytics.AnalyticsCounters
import android.content.DialogInterface
import app.billing.BillingManager
import kotlin.jvm.internal.Ref

class PremiumDialogDismissListener(private val successFlag: Ref.BooleanRef) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (successFlag.element && BillingManager.isPremium) {
            AnalyticsCounters.removeAds()
        }
    }
}
