/*
 * Logs when the navigation ad is shown, closes the dialog held in dialogRef when the ad is
 * dismissed, and on an ad error posts DelayedAction with 4 to the UI thread.
 */
package app.ui.listeners

import ads.AdInfo
import ads.AdListener
import androidx.appcompat.app.AlertDialog
import app.support.firebaseAnalyticWrapper
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import kotlin.jvm.internal.Ref

class NavigationAdListener(private val dialogRef: Ref.ObjectRef<AlertDialog?>, private val activity: MainActivity) : AdListener() {

    override fun onAdDisplayed(adInfo: AdInfo) {
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("adDisplayedFromNavigation", null)
    }

    override fun onAdDismissed(adInfo: AdInfo) {
        // dialogRef must already hold a dialog here; a null element throws.
        dialogRef.element!!.dismiss()
    }

    override fun onAdError(error: String?, errorCode: Int?, adInfo: AdInfo) {
        activity.runOnUiThread(DelayedAction(activity, 4))
    }
}
