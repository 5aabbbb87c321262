package app.downloadoptions

import android.view.View
import org.json.JSONObject

/**
 * A row tap in the app's lists, handed to the list's own listener; kind 3 is a family-apps row.
 */
class ThumbnailClickListener(private val owner: Any, private val item: Any, private val position: Int, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            3 -> (owner as FamilyAppsAdapter).listener.onItemClick(item as JSONObject, position)
        }
    }
}
