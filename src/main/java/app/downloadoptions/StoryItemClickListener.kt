package app.downloadoptions

import android.view.View
import org.json.JSONObject

/**
 * A tap on a user in the stories row opens that user's stories.
 */
class StoryItemClickListener(val adapter: StoryAdapter, val story: JSONObject, val position: Int, val kind: Int) : View.OnClickListener {
    /**
     * kind is not read, so every tap opens the stories.
     */
    override fun onClick(v: View?) = adapter.listener.onStoryClick(story, position)
}
