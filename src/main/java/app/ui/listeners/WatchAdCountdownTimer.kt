/*
 * Counts down four seconds in one-second ticks, showing the seconds left on the watch-ad button.
 * It then restores the button's label and clicks it in code.
 */
package app.ui.listeners

import android.os.CountDownTimer
import androidx.appcompat.widget.AppCompatButton
import ui.dialogs.DialogBinding
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity

class WatchAdCountdownTimer(private val buttonHolder: DialogBinding, private val activity: MainActivity) : CountDownTimer(4000, 1000) {
    override fun onFinish() {
        (buttonHolder.buttonWatchAd as AppCompatButton).text = activity.getString(download.insta.videos.igdownloader.igstories.repost.R.string.watch_ad)
        (buttonHolder.buttonWatchAd as AppCompatButton).performClick()
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division drops the remainder, so 2999 ms left shows (2), not (3).
        val content = activity.getString(download.insta.videos.igdownloader.igstories.repost.R.string.watch_ad_get_it_now) + " (" + millisUntilFinished / 1000 + ")"
        (buttonHolder.buttonWatchAd as AppCompatButton).text = content
    }
}
