/*
 * Refreshes the home download list in two stages. Type 0 replaces the fragment's items with the
 * download queue's contents while holding the list's lock. Then, if the fragment is visible and
 * still has a binding, it posts a type 1 instance to the main looper 100 ms later. Type 1 (any
 * value other than 0) does the view work: it redraws the whole adapter, resets the dialog helper,
 * scrolls to the top and shows a "large" banner in the mrec container when an ad loader exists.
 */
package app.downloads;

import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import ads.AdLoader;
import logging.ErrorLogger;
import analytics.AnalyticsCounters;
import app.files.AppFile;
import app.fragments.FragmentBinding;
import app.download.queue.DownloadQueue;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ReloadRunnable implements Runnable {
    public final HomeFragment owner;
    /**
     * 0 reloads the data and schedules the UI pass; any other value runs the UI pass directly.
     */
    public final int type;

    public ReloadRunnable(HomeFragment homeFragment, int type) {
        this.type = type;
        this.owner = homeFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0: {
                HomeFragment homeFragment = this.owner;
                Intrinsics.checkNotNullParameter(homeFragment, "this$0");
                try {
                    List<AppFile> list = homeFragment.items;
                    Intrinsics.checkNotNullExpressionValue(list, "items");
                    // Locking the list makes clear and addAll one step for other code that
                    // synchronizes on the same list, so it never sees the list empty halfway
                    // through.
                    synchronized (list) {
                        homeFragment.items.clear();
                        homeFragment.items.addAll(DownloadQueue.INSTANCE.getDownloadQueue());
                        // refresh the list on the main thread
                        if (homeFragment.isVisible() && homeFragment.binding != null) {
                            // The post is made under the lock, but the posted runnable runs later
                            // and outside it.
                            new Handler(Looper.getMainLooper()).postDelayed(new ReloadRunnable(homeFragment, 1), 100L);
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Any failure, such as an error from the queue, is logged and swallowed, and
                    // no UI pass is posted.
                    ErrorLogger.logException(e);
                    return;
                }
            }
            default: {
                HomeFragment homeFragment = this.owner;
                Intrinsics.checkNotNullParameter(homeFragment, "this$0");
                // The adapter may not exist yet, in which case only the other steps run.
                RecyclerView.Adapter<?> adapter = homeFragment.getItemsAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                AdManager adManager = homeFragment.getDialogHelper();
                if (adManager != null) {
                    adManager.reset();
                }
                FragmentBinding fragmentBinding = homeFragment.binding;
                // Binding is checked again because it can be cleared during the 100 ms delay; if
                // it is gone, the method throws below instead of returning.
                if (fragmentBinding != null) {
                    fragmentBinding.getRecyclerViewDownloadingItems().scrollToPosition(0);
                    // Without an attached activity, requireActivity would throw, so the banner is
                    // skipped.
                    if (homeFragment.getActivity() != null) {
                        AdLoader adLoader = AnalyticsCounters.adLoader;
                        if (adLoader != null) {
                            FragmentActivity requireActivity = homeFragment.requireActivity();
                            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                            // Read a second time so the banner uses the binding current at this
                            // moment.
                            FragmentBinding currentBinding = homeFragment.binding;
                            if (currentBinding == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            RelativeLayout relativeLayout = currentBinding.getMrecContainer();
                            Intrinsics.checkNotNullExpressionValue(relativeLayout, "binding.mrecContainer");
                            adLoader.showBanner(requireActivity, relativeLayout, "large");
                            return;
                        }
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }
}
