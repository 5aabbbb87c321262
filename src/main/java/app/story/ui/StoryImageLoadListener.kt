package app.story.ui

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity
import com.bumptech.glide.load.DataSource as LoadSource
import com.bumptech.glide.load.engine.GlideException as LoadException
import com.bumptech.glide.request.RequestListener as ImageLoadListener
import com.bumptech.glide.request.target.Target

/**
 * Callback for Glide image loading status
 */
internal class StoryImageLoadListener(private val activity: InstaStoryViewActivity) : ImageLoadListener<Drawable> {
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: LoadSource?, isFirstResource: Boolean): Boolean {
        val handler = Handler(Looper.getMainLooper())
        // On success, posts StoryRunnable with code 4 after 100 ms and hides the loading bar.
        handler.postDelayed(StoryRunnable(activity, 4), 100L)
        activity.binding.loadingBar.visibility = View.GONE
        return false
    }

    override fun onLoadFailed(e: LoadException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        val handler = Handler(Looper.getMainLooper())
        // On failure, posts code 5 and also hides the bar, so a failed image still leaves no
        // spinner.
        handler.postDelayed(StoryRunnable(activity, 5), 100L)
        activity.binding.loadingBar.visibility = View.GONE
        return false
    }
}
