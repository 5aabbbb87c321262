/*
 * Hides the main activity's loading layout, then posts PremiumPurchasedEvent on the default
 * EventBus; it touches views, so it runs via runOnUiThread.
 */
package app.ui.listeners

import android.view.View
import app.download.PremiumPurchasedEvent
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import org.greenrobot.eventbus.EventBus

class HideLoadingRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.binding.loadingLayout.visibility = View.GONE
        EventBus.getDefault().post(PremiumPurchasedEvent())
    }
}
