package runnables

import androidx.appcompat.app.AlertDialog
import app.ui.listeners.PremiumDialogClickListener
import app.ui.listeners.PremiumDialogDismissListener
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Shows the result of a premium purchase on the main screen; kind 1 is the purchase-result dialog,
 * whose OK applies a successful purchase.
 */
class DialogRunnable(
    private val activity: MainActivity,
    private val title: Ref.ObjectRef<String>,
    private val message: Ref.ObjectRef<String>,
    private val successFlag: Ref.BooleanRef,
    private val kind: Int,
) : Runnable {
    override fun run() {
        if (kind != 1 || activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(title.element)
            .setMessage(message.element)
            .setPositiveButton(android.R.string.ok, PremiumDialogClickListener(successFlag, activity))
            .setNegativeButton(android.R.string.cancel, PremiumDialogDismissListener(successFlag))
            .show()
    }
}
