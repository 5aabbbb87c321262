/*
 * Reacts to the outcome of a Glide image load for the story screen. Success and failure both hide
 * the loading bar and post a StoryRunnable on the main thread after 100 ms, with code 4 on success
 * and 5 on failure.
 */
package app.story.ui

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Callback for Glide image loading status
 */
internal class StoryImageLoadListener(private val activity: InstaStoryViewActivity) : RequestListener<Drawable> {
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        val handler = Handler(Looper.getMainLooper())
        // The delay lets the drawable be set before the runnable acts on the activity.
        handler.postDelayed(StoryRunnable(activity, 4), 100L)
        activity.binding.loadingBar.visibility = View.GONE
        // Returning false lets Glide go on to update the target itself.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(StoryRunnable(activity, 5), 100L)
        activity.binding.loadingBar.visibility = View.GONE
        // False leaves failure handling to Glide's target as usual.
        return false
    }
}
