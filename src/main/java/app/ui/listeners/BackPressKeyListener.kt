/*
 * Closes the exit bottom sheet and finishes the activity when back is pressed on key down and
 * activity.canExit is true.
 */
package app.ui.listeners

import android.content.DialogInterface
import android.view.KeyEvent
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity

class BackPressKeyListener(private val activity: MainActivity) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        var returnFlag = false
        if (null != event) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> if (activity.canExit) {
                        activity.backpressExitBottomSheetDialog.dismiss()
                        activity.finish()
                    }
                }
            }
        }
        // Always false, so the dialog still treats the key as unhandled, even after finishing.
        return returnFlag
    }
}
