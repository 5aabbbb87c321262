/*
 * Deferred actions for the story viewer activity, chosen by kind and posted through a main-looper
 * Handler. Kind 0 dismisses the activity's AdManager sheet. Kinds 1 and 3 pause the segmented
 * progress bar by removing its pending callbacks. Kinds 2 and 4, and any other value, start the
 * bar. Every branch except kind 0 needs the activity's binding to be set and throws otherwise.
 * StoryClickListener posts kind 1 and StoryPreparedListener posts kind 2, each 100 ms after their
 * event.
 */
package app.story.ui;

import ads.AdManager;

import binding.FragmentBinding;

import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity;

import logging.ErrorLogger;

import pt.tornelas.segmentedprogressbar.SegmentedProgressBar;

import runtime.Checks;

public final class StoryRunnable implements Runnable {
    public final InstaStoryViewActivity activity;
    /**
     * Selects the action in run(). Kinds 1 and 3 do the same thing, as do kind 2, kind 4 and the
     * default.
     */
    public final int kind;

    public StoryRunnable(InstaStoryViewActivity instaStoryViewActivity, int kind) {
        this.kind = kind;
        this.activity = instaStoryViewActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                InstaStoryViewActivity instaStoryViewActivity = this.activity;
                Checks.checkParameterNotNull(instaStoryViewActivity, "this$0");
                // A failed dismiss is passed to ErrorLogger and not rethrown, so the posted
                // message cannot crash the main thread. When there is no AdManager, nothing
                // happens.
                try {
                    AdManager adManager = instaStoryViewActivity.adManager;
                    if (adManager != null) {
                        adManager.dismiss();
                        break;
                    }
                } catch (Exception e) {
                    ErrorLogger.d(e);
                    break;
                }
                break;
            }
            case 1: {
                InstaStoryViewActivity instaStoryViewActivity = this.activity;
                Checks.checkParameterNotNull(instaStoryViewActivity, "this$0");
                FragmentBinding fragmentBinding = instaStoryViewActivity.binding;
                if (fragmentBinding != null) {
                    SegmentedProgressBar segmentedProgressBar = (SegmentedProgressBar) fragmentBinding.segmentedProgressBar;
                    // The bar is itself the Runnable posted on its animationHandler, and removing
                    // it drops any queued animation step. Kinds 2, 4 and the default call start()
                    // on the same bar.
                    segmentedProgressBar.animationHandler.removeCallbacks(segmentedProgressBar);
                    break;
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            }
            case 2: {
                InstaStoryViewActivity instaStoryViewActivity = this.activity;
                Checks.checkParameterNotNull(instaStoryViewActivity, "this$0");
                FragmentBinding fragmentBinding = instaStoryViewActivity.binding;
                if (fragmentBinding != null) {
                    ((SegmentedProgressBar) fragmentBinding.segmentedProgressBar).start();
                    break;
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            }
            case 3: {
                InstaStoryViewActivity instaStoryViewActivity = this.activity;
                Checks.checkParameterNotNull(instaStoryViewActivity, "this$0");
                FragmentBinding fragmentBinding = instaStoryViewActivity.binding;
                if (fragmentBinding != null) {
                    SegmentedProgressBar segmentedProgressBar = (SegmentedProgressBar) fragmentBinding.segmentedProgressBar;
                    // The same pause as kind 1.
                    segmentedProgressBar.animationHandler.removeCallbacks(segmentedProgressBar);
                    break;
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            }
            case 4: {
                InstaStoryViewActivity instaStoryViewActivity = this.activity;
                Checks.checkParameterNotNull(instaStoryViewActivity, "this$0");
                FragmentBinding fragmentBinding = instaStoryViewActivity.binding;
                if (fragmentBinding != null) {
                    ((SegmentedProgressBar) fragmentBinding.segmentedProgressBar).start();
                    break;
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            }
            // Any kind not listed above falls here and starts the bar, just like kinds 2 and 4.
            default: {
                InstaStoryViewActivity instaStoryViewActivity = this.activity;
                Checks.checkParameterNotNull(instaStoryViewActivity, "this$0");
                FragmentBinding fragmentBinding = instaStoryViewActivity.binding;
                if (fragmentBinding != null) {
                    ((SegmentedProgressBar) fragmentBinding.segmentedProgressBar).start();
                    break;
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
            }
        }
    }
}
