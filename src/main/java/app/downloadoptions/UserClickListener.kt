package app.downloadoptions

import android.view.View
import org.json.JSONObject

/**
 * A found user's row: kind 0 (the row) opens the user's stories, kind 1 (the menu icon) shows the
 * stories / profile-photo menu.
 */
class UserClickListener(val holder: UserAdapter.UserViewHolder, val user: JSONObject, val position: Int, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Every kind other than 0 shows the menu.
        if (kind == 0) holder.adapter.listener.onStoriesClick(user, position) else holder.showPopupMenu(user, position)
    }
}
