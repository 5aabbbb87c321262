/*
 * When the success flag is set and BillingManager reports premium, records ad removal and runs
 * HideLoadingRunnable on the UI thread to hide loading and announce the purchase.
 */
package app.ui.listeners

import analytics.AnalyticsCounters
import android.content.DialogInterface
import app.billing.BillingManager
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import kotlin.jvm.internal.Ref

class PremiumDialogClickListener(private val successFlag: Ref.BooleanRef, private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (successFlag.element && BillingManager.isPremium) {
            AnalyticsCounters.removeAds()
            activity.runOnUiThread(HideLoadingRunnable(activity))
        }
    }
}
