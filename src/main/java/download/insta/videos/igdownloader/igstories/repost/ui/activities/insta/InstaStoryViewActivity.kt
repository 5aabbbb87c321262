/*
 * Shows the stories in the static storyItems list, one progress segment each, with reelsMedia
 * giving the username. Both must be filled before onCreate, since the segment count and the name
 * are read there. Playback, taps, errors and segment changes go to the app.story.ui listeners, and
 * the options sheet's dismissal runs StoryRunnable kind 2.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities.insta

import ads.AdManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.AppGlobals
import app.story.ui.StoryClickListener
import app.story.ui.StoryMediaLoader
import app.story.ui.StoryPreparedListener
import app.story.ui.StoryProgressUpdater
import app.story.ui.StoryRunnable
import app.story.ui.StoryVideoErrorListener
import app.task.DelayedTask
import binding.FragmentBinding
import download.insta.videos.igdownloader.igstories.repost.R
import org.json.JSONObject

/**
 * Shows the stories that the search or the user list put in storyItems, one segment each; a
 * story can be downloaded through the options sheet.
 */
class InstaStoryViewActivity : AppCompatActivity() {
    lateinit var binding: FragmentBinding
    @JvmField var adManager: AdManager? = null
    @JvmField var itemJsonObj: JSONObject? = null
    @JvmField var isVideo = false
    @JvmField var username: String? = null

    // The segments stop while the options sheet is open and go on once it closes.
    @JvmField val sheetCallback = object : DelayedTask() {
        override fun onDialogDismissed() = StoryRunnable(this@InstaStoryViewActivity, 2).run()
    }

    /**
     * Read anew from AppGlobals on each call.
     */
    fun getCookie(): String = AppGlobals.getCookie()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentBinding.bind(layoutInflater.inflate(R.layout.activity_insta_story_view, null))
        setContentView(binding.root)
        // optString gives an empty name when "user" has no username, and a missing "user" or
        // reelsMedia gives null.
        username = reelsMedia?.optJSONObject("user")?.optString("username")
        adManager = AdManager(this, null, sheetCallback)
        binding.videoView.setOnPreparedListener(StoryPreparedListener(this, 0))
        binding.videoView.setOnErrorListener(StoryVideoErrorListener(this))
        binding.videoView.setOnCompletionListener { StoryProgressUpdater(this).run() }
        binding.buttonClose.setOnClickListener(StoryClickListener(this, 0))
        binding.viewPrevious.setOnClickListener(StoryClickListener(this, 1))
        binding.viewNext.setOnClickListener(StoryClickListener(this, 2))
        binding.buttonDownload.setOnClickListener(StoryClickListener(this, 3))
        // One segment per item, counted once; items added later get no segment.
        binding.segmentedProgressBar.segmentCount = storyItems.size
        binding.segmentedProgressBar.listener = StoryMediaLoader(this)
        // Started last, after every listener is in place.
        binding.segmentedProgressBar.start()
    }

    companion object {
        /**
         * Static, so the list outlives the screen and is shared by every instance.
         */
        @JvmField val storyItems = ArrayList<JSONObject?>()
        @JvmField var reelsMedia: JSONObject? = null
    }
}
