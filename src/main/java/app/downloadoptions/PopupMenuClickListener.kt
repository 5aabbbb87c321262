/*
 * Turns a choice from the downloaded-item popup menu into the matching ItemActionListener callback
 * on the adapter. It passes the item and position captured when the menu was opened. It returns
 * true for each handled menu id so the popup treats the click as used, and false for anything
 * else.
 */
package app.downloadoptions

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import app.files.AppFile

import download.insta.videos.igdownloader.igstories.repost.R

class PopupMenuClickListener(val adapter: DownloadedAdapter, val item: AppFile, val position: Int): PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        // A null menu item yields a null id that matches no branch, so it falls to the else branch
        // and returns false.
        return when (menuItem?.itemId) {
            R.id.navigation_show_info -> {
                adapter.listener.onShowInfo(item,  position)
                true
            }
            R.id.navigation_open_in_twitter -> {
                adapter.listener.onOpenInTwitter(item,  position)
                true
            }
            R.id.navigation_rename -> {
                adapter.listener.onRename(item,  position)
                true
            }
            R.id.navigation_share -> {
                adapter.listener.onShare(item,  position)
                true
            }
            R.id.navigation_delete -> {
                adapter.listener.onDelete(item,  position)
                true
            }
            R.id.navigation_move_to_private -> {
                adapter.listener.onMoveToPrivate(item,  position)
                true
            }
            R.id.navigation_unlock_file -> {
                adapter.listener.onUnlockFile(item,  position)
                true
            }
            R.id.navigation_download_again -> {
                adapter.listener.onDownloadAgain(item, position)
                true
            }
            R.id.navigation_copy_text -> {
                adapter.listener.onCopyText(item, position)
                true
            }
            else -> {
                false
            }
        }
    }

}
