/*
 * Video error callback for the story viewer. It hides the loading bar and returns true, which
 * tells MediaPlayer the error was handled, so the completion listener is not called for it.
 */
package app.story.ui;

import android.media.MediaPlayer;
import android.widget.ProgressBar;

import binding.FragmentBinding;

import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity;

import runtime.Checks;

public final class StoryVideoErrorListener implements MediaPlayer.OnErrorListener {
    public final InstaStoryViewActivity activity;

    public StoryVideoErrorListener(InstaStoryViewActivity instaStoryViewActivity) {
        this.activity = instaStoryViewActivity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        InstaStoryViewActivity instaStoryViewActivity = this.activity;
        Checks.checkParameterNotNull(instaStoryViewActivity, "this$0");
        FragmentBinding fragmentBinding = instaStoryViewActivity.binding;
        if (fragmentBinding != null) {
            ((ProgressBar) fragmentBinding.loadingBar).setVisibility(8);
            return true;
        }
        // An unset binding ends the callback in an exception instead of returning a result to
        // MediaPlayer.
        Checks.throwUninitialized("binding");
        throw null;
    }
}
