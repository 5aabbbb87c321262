package app.story.ui

import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity
import task.DelayedTask

internal class StoryProgressUpdater(private val activity: InstaStoryViewActivity) : DelayedTask() {
    override fun execute() {
        // Skips the progress update once the activity is finishing or destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.binding.segmentedProgressBar.b()
        }
    }
}
