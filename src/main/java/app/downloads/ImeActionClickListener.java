package app.downloads;

import android.view.KeyEvent;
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
    public final Object fragment;

    public ImeActionClickListener(Fragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = true;
        switch (this.type) {
            case 0:
                HomeFragment homeFragment = (HomeFragment) this.fragment;
                Intrinsics.checkNotNullParameter(homeFragment, "this$0");
                // 3 is the IME search action
                if (actionId == 3) {
                    app.fragments.FragmentBinding fragmentBinding = homeFragment.binding;
                    if (fragmentBinding != null) {
                        fragmentBinding.getButtonExtractDownloadUrls().performClick();
                        return handled;
                    }
                    // Binding is null once the view is gone, which here throws rather than
                    // ignoring the key.
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                handled = false;
                return handled;
            default:
                VeldaTixFragment veldaTixFragment = (VeldaTixFragment) this.fragment;
                int storiesPosition = VeldaTixFragment.INITIAL_POSITION;
                Intrinsics.checkNotNullParameter(veldaTixFragment, "this$0");
                if (actionId == 3) {
                    veldatix.FragmentInstaStoriesBinding storiesBinding = veldaTixFragment.binding;
                    if (storiesBinding != null) {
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
