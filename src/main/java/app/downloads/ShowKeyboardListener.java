/*
 * Runs when the dialog is shown and passes the input field to KeyboardUtils.focusWhenReady. Both
 * type branches do the same thing. Any exception from that call is logged and dropped, so the
 * dialog stays open without focus.
 */
package app.downloads;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

import app.support.KeyboardUtils;
import logging.ErrorLogger;
import kotlin.jvm.internal.Intrinsics;

public final class ShowKeyboardListener implements DialogInterface.OnShowListener {
    /**
     * Selects a branch, but both branches are identical.
     */
    public final int type;
    public final AppCompatEditText $inputView;

    public ShowKeyboardListener(AppCompatEditText appCompatEditText, int type) {
        this.type = type;
        this.$inputView = appCompatEditText;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.type) {
            case 0: {
                AppCompatEditText appCompatEditText = this.$inputView;
                Intrinsics.checkNotNullParameter(appCompatEditText, "$inputView");
                try {
                    KeyboardUtils.focusWhenReady(appCompatEditText);
                    return;
                } catch (Exception e) {
                    // Swallowed, so a focus failure never stops the dialog from showing.
                    ErrorLogger.logException(e);
                    return;
                }
            }
            default: {
                AppCompatEditText appCompatEditText = this.$inputView;
                Intrinsics.checkNotNullParameter(appCompatEditText, "$inputView");
                try {
                    KeyboardUtils.focusWhenReady(appCompatEditText);
                    return;
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    return;
                }
            }
        }
    }
}
