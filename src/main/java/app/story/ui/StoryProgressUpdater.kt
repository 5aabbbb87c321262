/*
 * Moves the segmented progress bar to its next segment, unless the activity is finishing or
 * destroyed.
 */
package app.story.ui

import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity

internal class StoryProgressUpdater(private val activity: InstaStoryViewActivity) : Runnable {
    override fun run() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.binding.segmentedProgressBar.next()
        }
    }
}
