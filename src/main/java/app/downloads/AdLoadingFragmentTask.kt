/*
 * loadAd shows the shared ad loader's ad in the home fragment's mrec container, but only while the
 * fragment has an activity and is visible.
 */
package app.downloads

import android.widget.RelativeLayout
import analytics.AnalyticsCounters
import tasks.DelayedTask

class AdLoadingFragmentTask(val fragment: HomeFragment) : DelayedTask() {
    override fun loadAd() {
        val activity = fragment.activity
        if (activity != null && fragment.isVisible) {
            AnalyticsCounters.adLoader?.showIn(
                activity,
                fragment.binding.mrecContainer as RelativeLayout
            )
        }
    }
}
