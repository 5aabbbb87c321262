// Stand-in for helikanonlib's AdMob app-open ad manager (not served here): the ad loads at once;
// while showing is enabled, each started activity that is not excluded shows it, which calls back
// shown and then dismissed. A test may make loading fail.
package com.helikanonlib.admanager

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.os.Bundle

class AdmobAppOpenAdManager(
    application: Application,
    val placementId: String,
    private val loadListener: LoadListener?,
    private val showListener: ShowListener?,
) {
    interface LoadListener {
        fun onAdLoaded()
        fun onAdFailedToLoad(error: String)
    }

    interface ShowListener {
        fun onAdShowed()
        fun onAdDismissed()
    }

    var excludedActivities: MutableList<String>? = mutableListOf()
    var preferences: SharedPreferences? = null
    var showEnabled = true
    var loaded = false

    init {
        load()
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (showEnabled && loaded && excludedActivities?.contains(activity.javaClass.simpleName) != true) {
                    loaded = false
                    showListener?.onAdShowed()
                    showListener?.onAdDismissed()
                    load()
                }
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun load() {
        if (failLoads) {
            loadListener?.onAdFailedToLoad("no fill")
        } else {
            loaded = true
            loadListener?.onAdLoaded()
        }
    }

    companion object {
        /** Set by a test to make loading fail. */
        @JvmField var failLoads = false
    }
}
