package ads

import ads.AdInfo as AdPlatform
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import analytics.AnalyticsCounters

/**
 * Listener for an ad that is shown while a waiting dialog is open.
 * <p>
 * Dismisses the dialog when the ad is dismissed, and hands a failed ad
 * back to the [AdManager] on the UI thread.
 * </p>
 * @param dialogRef Reference to the dialog to dismiss
 * @param activityHolder Holder of the activity that is showing the dialog
 */
class AdDialogCallback(
    val dialogRef: Ref.ObjectRef<AlertDialog>,
    val activityHolder: AdManager
) : AdListener() {
    override fun onAdDismissed(ad: AdPlatform) {
        // Dismiss the dialog immediately
        val dialog = dialogRef.element
            ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
        dialog.dismiss()
    }

    override fun onAdError(
        error: String?,
        errorCode: Int?,
        ad: AdPlatform
    ) {
        AnalyticsCounters.updateAdCounter(0, 1)
        // The failure handler is posted to the UI thread, since this callback is not assumed to
        // arrive there.
        activityHolder.activity.runOnUiThread { activityHolder.handleAdFailure() }
    }

}
