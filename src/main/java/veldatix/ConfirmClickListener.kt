/*
 * Runs InstaHdProfilePhotoFragment's pending callback after counting an ad removal, but only if
 * the shared confirmed flag is true and BillingManager reports premium; otherwise the click does
 * nothing.
 */
package veldatix

import android.content.DialogInterface
import analytics.AnalyticsCounters
import app.billing.BillingManager
import kotlin.jvm.internal.Ref

internal class ConfirmClickListener(
    private val confirmed: Ref.BooleanRef,
    private val owner: InstaHdProfilePhotoFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (confirmed.element) {
            if (BillingManager.isPremium) {
                AnalyticsCounters.removeAds()
                owner.pendingCallback()
            }
        }
    }
}
