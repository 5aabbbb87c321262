/*
 * Ad listener that treats a dismissed ad and an ad error alike: each calls onDone, then dismisses
 * the AlertDialog held in the shared dialogRef.
 */
package veldatix

import ads.AdInfo
import ads.AdListener
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class DismissDialogCallback(
    private val dialogRef: Ref.ObjectRef<AlertDialog>,
    private val onDone: () -> Unit
) : AdListener() {
    /**
     * If dialogRef was never filled, onDone has already run before the exception is thrown.
     */
    override fun onAdDismissed(info: AdInfo) {
        onDone()
        (dialogRef.element ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")).dismiss()
    }

    override fun onAdError(message: String?, code: Int?, info: AdInfo) {
        onDone()
        (dialogRef.element ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")).dismiss()
    }
}
