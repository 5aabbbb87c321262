/*
 * Routes a click on a download row's popup menu entry to the owning adapter's
 * DownloadItemListener, passing along the AppFile and adapter position captured when this listener
 * was built.
 */
package app.downloadoptions

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import download.insta.videos.igdownloader.igstories.repost.R
import app.files.AppFile

class DownloadMenuListener(
        val adapter: DownloadingAdapter,
        val item: AppFile,
        val position: Int
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        // A null menu item yields a null id and falls to the else branch, so the click is left
        // unconsumed by returning false; every matched entry returns true.
        return when (menuItem?.itemId) {
            R.id.navigation_copy_text -> {
                adapter.listener.onCopyText(item, position)
                true
            }
            R.id.navigation_copy_link -> {
                adapter.listener.onCopyLink(item, position)
                true
            }
            R.id.navigation_open_in_twitter -> {
                adapter.listener.onOpenInTwitter(item, position)
                true
            }
            R.id.navigation_download_again -> {
                adapter.listener.onDownloadAgain(item, position)
                true
            }
            R.id.navigation_delete -> {
                adapter.listener.onCancelDownload(item, position)
                true
            }
            else -> false
        }
    }
}
