package app.purchase

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref
import veldatix.ConfirmClickListener
import veldatix.InstaHdProfilePhotoFragment

/**
 * Shows the result of a premium purchase made from the HD profile photo screen; its OK goes on with
 * what that screen was asked for once premium is active.
 */
class PurchaseResultRunnable(
    private val fragment: InstaHdProfilePhotoFragment,
    private val title: Ref.ObjectRef<String>,
    private val message: Ref.ObjectRef<String>,
    private val successFlag: Ref.BooleanRef,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // The fragment may be detached by the time this runs; then no dialog is shown. The Refs
        // are read now, so later changes to them show.
        val activity = fragment.activity ?: return
        AlertDialog.Builder(activity)
            .setTitle(title.element)
            .setMessage(message.element)
            .setPositiveButton(android.R.string.ok, ConfirmClickListener(successFlag, fragment))
            .show()
    }
}
