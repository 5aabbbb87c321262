package app.downloadoptions

import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.files.AppFile
import download.insta.videos.igdownloader.igstories.repost.R
import org.json.JSONObject

/**
 * A row tap in the app's lists, handed to the list's own listener: kind 1 opens a download row's
 * menu, kind 2 is a family app in the home tab's row, kind 3 one in the family-apps screen.
 */
class ThumbnailClickListener(private val owner: Any, private val item: Any, private val position: Int, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Any kind other than 1, 2 or 3 does nothing.
        when (kind) {
            1 -> PopupMenu(v.context, v).apply {
                inflate(R.menu.downloading_item)
                // Kind 1 needs owner to be a ViewHolder bound to a DownloadingAdapter and item to
                // be an AppFile, or the casts throw.
                setOnMenuItemClickListener(DownloadMenuListener((owner as RecyclerView.ViewHolder).bindingAdapter as DownloadingAdapter, item as AppFile, position))
            }.show()
            2 -> (owner as FamilyAppsHorizontalAdapter).listener.onItemClick(item as JSONObject, position)
            3 -> (owner as FamilyAppsAdapter).listener.onItemClick(item as JSONObject, position)
        }
    }
}
