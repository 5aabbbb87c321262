/*
 * Inflates one of two dialog layouts and wraps its root and three required child views in a single
 * holder tagged by viewType: 8 for the edit-text dialog and 9 for the watch-ad dialog. Each
 * factory looks up its children one by one and throws a NullPointerException naming the first
 * missing id. Because the fields are typed Object, callers must cast them according to viewType,
 * and getRootLayout does this for the root.
 */
package ui.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import download.insta.videos.igdownloader.igstories.repost.R;

import runtime.Checks;

// Shared holder: what each field holds depends on viewType.
public class DialogBinding {

    /**
     * Decides which cast getRootLayout applies and how the Object fields should be read.
     */
    public final int viewType;

    public DialogBinding(ViewGroup rootView, View firstView, View secondView, View thirdView, int viewType) {
        this.viewType = viewType;
        this.rootLayout = rootView;
        this.buttonWatchAd = firstView;
        this.textView = secondView;
        this.descriptionView = thirdView;
    }

    /**
     * For type 8, buttonWatchAd holds editText and textView holds editTextLarge, so the field
     * names only fit type 9.
     */
    public Object rootLayout;
    public Object buttonWatchAd;
    public Object textView;
    public Object descriptionView;

    public static DialogBinding inflateEditTextDialog(LayoutInflater inflater) {
        // Inflated with a null parent and attachToRoot false, so the caller must attach the
        // returned root itself.
        View root = inflater.inflate(R.layout.dialog_content_edit_text, null, false);

        // i always holds the id being checked, so the throw below names the first view that was
        // not found; if editText exists but editTextLarge does not, i is editTextLarge's id.
        int i = R.id.editText;
        AppCompatEditText editText = (AppCompatEditText) Checks.findChildViewById(root, R.id.editText);
        if (editText != null) {
            i = R.id.editTextLarge;
            AppCompatEditText editTextLarge = (AppCompatEditText) Checks.findChildViewById(root, R.id.editTextLarge);
            if (editTextLarge != null) {
                i = R.id.textViewDescription;
                AppCompatTextView textViewDescription = (AppCompatTextView) Checks.findChildViewById(root, R.id.textViewDescription);
                if (textViewDescription != null) {
                    // The cast requires this layout's root to be a LinearLayout, or a
                    // ClassCastException is thrown.
                    return new DialogBinding((LinearLayout) root, editText, editTextLarge, textViewDescription, 8);
                }
            }
        }
        String missingId = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static DialogBinding inflateWatchAdDialog(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dialog_view_download_quota_watch_ad, null, false);

        int i = R.id.buttonWatchAd;
        AppCompatButton buttonWatchAd = (AppCompatButton) Checks.findChildViewById(root, R.id.buttonWatchAd);

        if (buttonWatchAd != null) {
            i = R.id.textViewButtonNo;
            AppCompatTextView textViewButtonNo = (AppCompatTextView) Checks.findChildViewById(root, R.id.textViewButtonNo);

            if (textViewButtonNo != null) {
                i = R.id.textViewDescription;
                AppCompatTextView textViewDescription = (AppCompatTextView) Checks.findChildViewById(root, R.id.textViewDescription);

                if (textViewDescription != null) {
                    // Arguments map to buttonWatchAd, textView and descriptionView in that order.
                    return new DialogBinding((ConstraintLayout) root, buttonWatchAd, textViewButtonNo, textViewDescription, 9);
                }

            }
        }
        String missingId = root.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));

    }

    /**
     * Types 7 and 9 have a ConstraintLayout root; type 8's root is a LinearLayout.
     */
    public ViewGroup getRootLayout() {
        switch (viewType) {
            case 7:
                return (ConstraintLayout) rootLayout;
            case 9:
                return (ConstraintLayout) rootLayout;
            default:
                break;
        }

        // Type 8 and any other value fall through to a plain ViewGroup cast.
        return (ViewGroup) rootLayout;
    }
}
