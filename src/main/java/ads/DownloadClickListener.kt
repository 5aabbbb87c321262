package ads

import analytics.AnalyticsCounters
import android.app.Dialog
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.billing.BillingManager
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * The buttons of the watch-ad dialog: the watch-ad button shows the rewarded ad, whose reward
 * raises the quota and goes on with the waiting download; the other one offers premium instead.
 */
class DownloadClickListener private constructor(
    private val timer: CountDownTimer,
    private val sheet: AdManager,
    private val dialogRef: ObjectRef<Dialog?>,
    private val watchAd: Boolean
) : View.OnClickListener {
    /**
     * The argument order picks the button: sheet before dialogRef is the watch-ad button, and
     * sheet after it is the premium one.
     */
    constructor(timer: CountDownTimer, sheet: AdManager, dialogRef: ObjectRef<Dialog?>) : this(timer, sheet, dialogRef, true)
    constructor(timer: CountDownTimer, dialogRef: ObjectRef<Dialog?>, sheet: AdManager) : this(timer, sheet, dialogRef, false)

    override fun onClick(view: View?) {
        // Stops the dialog's countdown first, whichever button was pressed.
        timer.cancel()
        if (!watchAd) {
            dialogRef.element?.dismiss()
            BillingManager.launchBillingFlow(sheet.activity)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val callback = AdDialogCallback(dialogRef as Ref.ObjectRef<AlertDialog>, sheet)
        AnalyticsCounters.adLoader?.showRewarded(sheet.activity, callback) {
            AnalyticsCounters.updateAdCounter(1, 0)
            AnalyticsCounters.addQuota()
            // Runs the waiting download once, then clears it so that a second reward cannot repeat
            // it.
            sheet.pendingDownload?.invoke()
            sheet.pendingDownload = null
        }
    }
}
