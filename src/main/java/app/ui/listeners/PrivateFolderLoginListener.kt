/*
 * Passes every button click to onDialogConfirmed, whichever button was pressed.
 */
package app.ui.listeners

import android.content.DialogInterface
import download.insta.videos.igdownloader.igstories.repost.ui.activities.PrivateFolderLoginActivity

class PrivateFolderLoginListener(private val activity: PrivateFolderLoginActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.onDialogConfirmed()
    }
}
