/*
 * Counts down four seconds in one-second ticks on the watch-ad button's label, then resets the
 * label and clicks that button itself.
 */
package ads

import android.os.CountDownTimer
import android.widget.TextView
import ui.dialogs.DialogBinding
import download.insta.videos.igdownloader.igstories.repost.R

class WatchAdCountdown(
    val binding: DialogBinding,
    val activityHolder: AdManager
) : CountDownTimer(4000, 1000) {
    /**
     * Integer division truncates, so 2999 ms left shows as (2).
     */
    override fun onTick(millisUntilFinished: Long) {
        (binding.buttonWatchAd as TextView).text = activityHolder.activity.getString(R.string.watch_ad) + " (" + millisUntilFinished / 1000 + ")"
    }

    override fun onFinish() {
        (binding.buttonWatchAd as TextView).text = activityHolder.activity.getString(R.string.watch_ad)
        (binding.buttonWatchAd as TextView).performClick()
    }
}
