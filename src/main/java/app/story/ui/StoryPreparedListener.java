/*
 * MediaPlayer prepared callback shared by two screens, with the target's type chosen by kind: 0
 * means the story viewer activity and any other value means the intro fragment. For the story
 * viewer, it hides the loading bar and starts the video, then after 100 ms posts StoryRunnable
 * kind 2 to start the segmented progress bar. It does this only when the activity's AdManager
 * exists and its bottom sheet is not showing. For the intro fragment, it marks the video as
 * prepared, shows the video container on the UI thread, loops the player and starts the VideoView.
 */
package app.story.ui;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;


import appintro.CustomAppIntroFragment;

import ads.AdManager;

import binding.FragmentBinding;

import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity;

import runtime.Checks;


public final class StoryPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;
    /**
     * The target is cast according to kind, so a target of the wrong type makes onPrepared throw a
     * ClassCastException.
     */
    public final Object target;

    public StoryPreparedListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        boolean shouldStart;
        switch (this.kind) {
            case 0:
                InstaStoryViewActivity instaStoryViewActivity = (InstaStoryViewActivity) this.target;
                Checks.checkParameterNotNull(instaStoryViewActivity, "this$0");
                AdManager adManager = instaStoryViewActivity.adManager;
                // Playback starts only while the sheet exists and is not shown.
                if (adManager != null) {
                    Dialog dialog = adManager.bottomSheetDialog;
                    if (dialog == null) {
                        Checks.throwUninitialized("bottomSheetDialog");
                        throw null;
                    }
                    // While the download sheet is showing, the prepared video stays paused and the
                    // progress bar is not started. A sheet dialog that has not been set throws
                    // instead.
                    shouldStart = !dialog.isShowing();
                } else {
                    shouldStart = false;
                }
                if (!shouldStart) {
                    return;
                }
                FragmentBinding fragmentBinding = instaStoryViewActivity.binding;
                if (fragmentBinding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                ((ProgressBar) fragmentBinding.loadingBar).setVisibility(8);
                FragmentBinding playerBinding = instaStoryViewActivity.binding;
                if (playerBinding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                ((VideoView) playerBinding.videoView).start();
                // StoryRunnable kind 2 starts the segmented progress bar after 100 ms, so the bar
                // begins only after playback has been started.
                new Handler(Looper.getMainLooper()).postDelayed(new StoryRunnable(instaStoryViewActivity, 2), 100L);
                return;
            default:
                CustomAppIntroFragment customAppIntroFragment = (CustomAppIntroFragment) this.target;
                Checks.checkParameterNotNull(customAppIntroFragment, "this$0");
                customAppIntroFragment.setVideoPrepared(true);
                Activity activity = customAppIntroFragment.getActivity();
                if (activity != null) {
                    // If the fragment is detached, getActivity() returns null and the container
                    // stays hidden, although looping and playback below still go ahead.
                    activity.runOnUiThread(() -> ((View) customAppIntroFragment.binding.containerVideoView).setVisibility(View.VISIBLE));
                }
                mediaPlayer.setLooping(true);
                // setLooping has already run by this point, so an unset binding throws only after
                // the player has been set to loop.
                databinding.FragmentBinding introBinding = customAppIntroFragment.binding;
                if (introBinding != null) {
                    ((VideoView) introBinding.videoView).start();
                    return;
                } else {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
        }
    }
}
