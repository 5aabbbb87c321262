/*
 * Turns a billing purchase result into a result dialog. It picks the title and message by response
 * code and marks success in a Ref.BooleanRef. It then posts a DialogRunnable to the UI thread
 * unless the user canceled.
 */
package app.ui.listeners

import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import com.android.billingclient.api.BillingResult
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import runnables.DialogRunnable

class PurchaseResultHandler(private val activity: MainActivity) : Lambda<Unit>(2), (BillingResult, List<*>?) -> Unit {
    override fun invoke(billingResult: BillingResult, purchases: List<*>?) {
        // The error title and message are the defaults, so any response code not matched below
        // shows the generic error dialog.
        var showResults = true
        val showResultRunnable = Ref.ObjectRef<String>()
        showResultRunnable.element = activity.getString(download.insta.videos.igdownloader.igstories.repost.R.string.buy_premium_error_title)
        val showResultBodyRunnable = Ref.ObjectRef<String>()
        showResultBodyRunnable.element = activity.getString(download.insta.videos.igdownloader.igstories.repost.R.string.buy_premium_error_message)
        // Handed to DialogRunnable by reference so the dialog can tell whether the purchase
        // succeeded; it stays false outside the success branch.
        val successFlag = Ref.BooleanRef()
        val responseCode = billingResult.responseCode
        // Success needs code 0 and a non-null list; code 0 with null purchases matches no branch
        // and keeps the generic error texts.
        if (responseCode == 0 && purchases != null) {
            successFlag.element = true
            showResultRunnable.element = activity.getString(download.insta.videos.igdownloader.igstories.repost.R.string.buy_premium_success_title)
            showResultBodyRunnable.element = activity.getString(download.insta.videos.igdownloader.igstories.repost.R.string.buy_premium_success_message)
        } else if (responseCode == 7) {
            // item already owned
            showResultRunnable.element = activity.getString(download.insta.videos.igdownloader.igstories.repost.R.string.buy_premium_error_title)
            showResultBodyRunnable.element = activity.getString(download.insta.videos.igdownloader.igstories.repost.R.string.buy_premium_error_already_owned_message)
        } else if (responseCode == 1) {
            // canceled by the user
            showResults = false
        }
        if (showResults) {
            activity.runOnUiThread(
                DialogRunnable(
                    activity,
                    showResultRunnable,
                    showResultBodyRunnable,
                    successFlag,
                    1,
                )
            )
        }
    }
}
