/*
 * The handler returns true only when the action is IME_ACTION_SEARCH and the click was forwarded.
 * Any other action returns false, so the editor's default handling goes ahead. The fragment is
 * cast on each event, so a listener built with the wrong type fails when an action arrives, not at
 * construction.
 */
package app.downloads;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import veldatix.VeldaTixFragment;


import kotlin.jvm.internal.Intrinsics;

/**
 * Maps the keyboard search action to a click on the fragment's button, so pressing search on the
 * IME runs the same path as tapping it. Type 0 expects a HomeFragment, any other type an
 * VeldaTixFragment; a mismatch fails the cast.
 */
public final class ImeActionClickListener implements TextView.OnEditorActionListener {
    public final int type;
    /**
     * Held as Object and cast per branch, because the two types share no binding accessor here.
     */
    public final Object fragment;

    public ImeActionClickListener(Fragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Starts as true and is cleared only on the non-search paths.
        boolean handled = true;
        switch (this.type) {
            case 0:
                HomeFragment homeFragment = (HomeFragment) this.fragment;
                Intrinsics.checkNotNullParameter(homeFragment, "this$0");
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    app.fragments.FragmentBinding fragmentBinding = homeFragment.binding;
                    // A cleared binding makes a search action throw rather than return false.
                    if (fragmentBinding != null) {
                        fragmentBinding.getButtonExtractDownloadUrls().performClick();
                        return handled;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Non-search actions such as done or next are left to the system.
                handled = false;
                return handled;
            default:
                // Every type other than 0 lands here, not only 1.
                VeldaTixFragment veldaTixFragment = (VeldaTixFragment) this.fragment;
                Intrinsics.checkNotNullParameter(veldaTixFragment, "this$0");
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    veldatix.FragmentInstaStoriesBinding storiesBinding = veldaTixFragment.binding;
                    if (storiesBinding != null) {
                        // Clicks the search image view, where type 0 clicks the extract-URLs
                        // button.
                        storiesBinding.getImageViewSearch().performClick();
                        return handled;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                handled = false;
                return handled;
        }
    }
}
