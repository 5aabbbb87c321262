/*
 * Sets up app-wide services once at process start, in a fixed order: shared preferences, ad
 * settings with premium ad removal, an AdMob app-open ad manager, Timber logging, OneSignal push,
 * Firebase Analytics and Play Billing. The results are kept in shared holders such as AppGlobals,
 * AnalyticsCounters, BillingManager and firebaseAnalyticWrapper, not on this class.
 * ActivityTracker then watches activity resumes and schedules ResumeTasks.mainActivityResumed
 * whenever MainActivity comes to the foreground.
 */
package download.insta.videos.igdownloader.igstories.repost

import ads.AdInfo
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.preference.PreferenceManager
import app.billing.BillingListenerImpl
import app.billing.BillingManager
import app.billing.BillingStateListener
import app.billing.BillingWrapper
import app.billing.SkusLoadedListener
import com.android.billingclient.api.BillingClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.helikanonlib.admanager.AdmobAppOpenAdManager
import com.onesignal.OneSignal
import app.AppGlobals
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import logging.ErrorLogger
import analytics.AnalyticsCounters
import setup.AppOpenAdListener
import setup.AppOpenAdShowListener
import setup.LogTree
import tasks.ResumeTasks
import app.support.FirebaseAnalyticsWrapper
import app.support.firebaseAnalyticWrapper
import timber.log.Timber

/**
 * A custom application class that initializes the modules that need to be
 * started from the Application level, for example preferences, ads,
 * logging, push notifications and analytics.
 */

class CustomApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val context = applicationContext
        // Preferences are stored first because the app-open ad manager is given AppGlobals.prefs
        // further down.
        AppGlobals.prefs = PreferenceManager.getDefaultSharedPreferences(context)
        AnalyticsCounters.loadSettings(context)
        if (BillingManager.isPremium) {
            AnalyticsCounters.removeAds()
        }

        AnalyticsCounters.initAds(context)
        AnalyticsCounters.adLoader?.initialize(context)
        // The premium check runs again after initAds and adLoader initialization, so for premium
        // users removeAds is the last ad step applied.
        if (BillingManager.isPremium) {
            AnalyticsCounters.removeAds()
        }

        if (AnalyticsCounters.adsEnabled && AnalyticsCounters.appOpenAdEnabled) {
            // The app-open unit id comes from the first unit of the ADMOB config, and any null
            // along this chain leaves adUnitId null, so no manager is built.
            val admobConfig = AnalyticsCounters.adLoader?.getConfig(AdInfo.ADMOB)
            val proto = admobConfig?.unitGroup
            val adunits = proto?.units
            val adunit = adunits?.get(0)
            val adUnitId = adunit?.appOpenId

            // Create an AppOpenAdManager
            if (adUnitId != null) {
                val manager = AdmobAppOpenAdManager(this, adUnitId, AppOpenAdListener(), AppOpenAdShowListener())
                AnalyticsCounters.appOpenAdManager = manager
                // Adding SplashActivity to the exclusions is guarded, so a failure is only logged
                // and startup continues.
                try {
                    manager.excludedActivities?.add("SplashActivity")
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
                AnalyticsCounters.appOpenAdManager?.preferences = AppGlobals.prefs
            }
            // Showing starts disabled, and when appOpenAdManager is null the safe call does
            // nothing.
            AnalyticsCounters.appOpenAdManager?.showEnabled = false
        }

        // Register the log tree
        val tree = LogTree()
        Timber.plant(tree)

        val oneSignalId = "YOUR_ONESIGNAL_APP_ID"
        // The app id is set before initWithContext, and users who have notifications disabled are
        // unsubscribed.
        OneSignal.setAppId(oneSignalId)
        OneSignal.initWithContext(this)
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true)

        val analyticsWrapper = FirebaseAnalyticsWrapper()
        analyticsWrapper.firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalyticWrapper = analyticsWrapper
        // Play Billing: purchases come back through BillingListenerImpl, and once the store answers
        // the saved premium is checked against the purchases it still has.
        val billingWrapper = BillingWrapper(BillingListenerImpl())
        // The client must be assigned before startConnection below, and its purchase listener
        // forwards each update to the BillingListenerImpl held by the wrapper.
        billingWrapper.billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
            .setListener { result, purchases -> billingWrapper.listener.onPurchasesUpdated(result, purchases) }.build()
        BillingManager.billingWrapper = billingWrapper
        BillingManager.billingManagerListener = object : SkusLoadedListener {
            override fun onSkusLoaded() = ErrorLogger.log("Billing products loaded")
        }
        billingWrapper.billingClient.startConnection(BillingStateListener(billingWrapper))

        registerActivityLifecycleCallbacks(ActivityTracker())
    }

    /**
     * ActivityLifecycleCallback class that posts a delayed task each time
     * MainActivity is resumed.
     */
    class ActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            if (activity is MainActivity) {
                // Each MainActivity resume posts the task on the main thread after 500 ms, and
                // earlier posts are not removed, so quick repeated resumes queue it more than
                // once.
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                    ResumeTasks.mainActivityResumed,
                    500
                )
            }
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }
}
