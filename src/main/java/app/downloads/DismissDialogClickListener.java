/*
 * Closes an AlertDialog when a view is clicked. The dialog is read from a shared ObjectRef at
 * click time, not at construction, so it can be stored into the ref after the listener is built.
 * Every type value takes the same path: dismiss the dialog if the ref holds one, otherwise throw
 * an uninitialized-property exception naming "dialog".
 */
package app.downloads;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class DismissDialogClickListener implements View.OnClickListener {
    /**
     * Picks the switch branch, but cases 0, 1 and default are identical, so any value behaves the
     * same.
     */
    public final int type;
    /**
     * Shared holder whose element must be set to an AlertDialog before the first click.
     */
    public final ObjectRef dialogRef;

    public DismissDialogClickListener(ObjectRef dialogRef, int type) {
        this.type = type;
        this.dialogRef = dialogRef;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                ObjectRef ref = this.dialogRef;
                Intrinsics.checkNotNullParameter(ref, "$dialog");
                Object element = ref.element;
                // A null element means no dialog was ever assigned to the ref.
                if (element != null) {
                    ((AlertDialog) element).dismiss();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    // The preceding intrinsic always throws, so this statement only satisfies the
                    // compiler.
                    throw null;
                }
            }
            case 1: {
                ObjectRef ref = this.dialogRef;
                Intrinsics.checkNotNullParameter(ref, "$dialog");
                Object element = ref.element;
                if (element != null) {
                    ((AlertDialog) element).dismiss();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
            }
            default: {
                ObjectRef ref = this.dialogRef;
                Intrinsics.checkNotNullParameter(ref, "$dialog");
                Object element = ref.element;
                if (element != null) {
                    ((AlertDialog) element).dismiss();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
            }
        }
    }
}
