/*
 * Shows each story segment as the segmented progress bar moves. On a segment change it looks up
 * the matching JSON item in the activity's shared storyItems list and stores it on the activity.
 * It then resets the views and picks video or image playback. Videos go straight into the
 * VideoView. Images load through Glide, and StoryImageLoadListener reports when they finish.
 * Finishing the last segment closes the activity.
 */
package app.story.ui

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity
import pt.tornelas.segmentedprogressbar.SegmentedProgressBarListener

/**
 * Handles story navigation and media loading (video/image)
 */
internal class StoryMediaLoader(private val activity: InstaStoryViewActivity) : SegmentedProgressBarListener {
    override fun onFinished() {
        activity.finish()
    }

    override fun onSegmentChanged(oldIndex: Int, newIndex: Int) {
        val storyItems = InstaStoryViewActivity.storyItems
        // Ignores indexes outside the list, so an empty list does nothing.
        if (newIndex < 0 || newIndex >= storyItems.size) return
        activity.itemJsonObj = storyItems[newIndex]
        // A null entry stops here, before any runnable is posted or any view changes.
        if (activity.itemJsonObj == null) return

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(StoryRunnable(activity, 3), 100L)

        activity.binding.loadingBar.visibility = View.VISIBLE
        activity.binding.videoView.visibility = View.GONE
        activity.binding.imageView.visibility = View.GONE
        // Stops the previous segment's video before the new media is chosen.
        activity.binding.videoView.stopPlayback()

        val requestBuilder = Glide.with(activity.applicationContext)
        // Cancels any pending image load, so an earlier segment's image cannot appear after the
        // switch.
        requestBuilder.clear(activity.binding.imageView)

        val item = activity.itemJsonObj!!
        val videoVersions = item.optJSONArray("video_versions")
        // Elvis binds before the comparison, so a missing array gives 0 > 0, which is false and
        // takes the image path; an array of length 2 gives true.
        activity.isVideo = videoVersions?.length() ?: 0 > 0

        if (activity.isVideo) {
            activity.binding.videoView.visibility = View.VISIBLE
            // Plays only the first entry in video_versions.
            val videoUrl = videoVersions!!.getJSONObject(0).getString("url")
            activity.binding.videoView.setVideoURI(Uri.parse(videoUrl))
            activity.binding.videoView.requestFocus()
        } else {
            activity.binding.imageView.visibility = View.VISIBLE
            // Uses the first candidate; org.json throws JSONException if any key or entry is
            // missing.
            val imageUrl = item.getJSONObject("image_versions2")
                .getJSONArray("candidates")
                .getJSONObject(0)
                .getString("url")
            val glideBuilder = Glide.with(activity.applicationContext)
                .asDrawable()
                .load(imageUrl)
                .listener(StoryImageLoadListener(activity))
            glideBuilder.into(activity.binding.imageView)
        }
    }
}
