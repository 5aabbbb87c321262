/*
 * Handles a dialog button for the private folder login activity, and the login activity finishes
 * on both paths.
 */
package app.ui.listeners

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import download.insta.videos.igdownloader.igstories.repost.ui.activities.PrivateFolderDownloadedFilesActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.PrivateFolderLoginActivity

class PinChangeResultListener(private val activity : PrivateFolderLoginActivity): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // For change_pin it shows a success toast and returns to the previous screen; any other
        // action opens the downloaded files screen.
        if(activity.action=="change_pin"){
            val message = activity.getString(download.insta.videos.igdownloader.igstories.repost.R.string.change_pin_success_message)
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            activity.finish()
        }
        else {
            activity.startActivity(
                Intent(
                    activity,
                    PrivateFolderDownloadedFilesActivity::class.java
                )
            )
            // Finishing after the new activity starts removes the login screen from the back
            // stack, so back does not return to it.
            activity.finish()
        }
    }
}
