/*
 * Runs the app's start-up screen. It hides system chrome, prepares the security provider and ads,
 * and refreshes ad and feature settings from Firebase Remote Config only when the saved copy is
 * old enough. It re-queues unfinished downloads from the database on a background coroutine and
 * starts SplashTask twice. The fetch listener copies each remote value into the shared
 * AnalyticsCounters object, saves it to SharedPreferences and then raises configReady. SplashTask
 * instances read that volatile flag from other threads, so it is the only handshake between the
 * fetch and the rest of the splash.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.ErrorLogger
import org.json.JSONObject
import analytics.AnalyticsCounters
import app.download.queue.DownloadQueue
import app.download.DownloadStatus
import app.ui.listeners.SplashTask
import java.util.Date
import java.util.concurrent.TimeUnit

class SplashActivity : AppCompatActivity() {
    @JvmField @Volatile var configReady = false
    /**
     * Both background jobs launched in onCreate use this IO-dispatcher scope, so the database read
     * and the delayed SplashTask run off the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Completion callback for the remote-config fetch. It is generic in TResult so it can be
     * attached to whatever Task type fetchAndActivate returns. On success it parses one remote
     * JSON string, overwrites the matching AnalyticsCounters fields and saves them to prefs in one
     * batch. Success or failure, it then applies the configs and marks the activity ready.
     */
    public class ConfigFetchListener<TResult>(private val remoteConfig: FirebaseRemoteConfig, private val prefs: SharedPreferences, private val activity: SplashActivity) : OnCompleteListener<TResult> {
        public override fun onComplete(task: Task<TResult>) {
            try {
                if (task.isSuccessful) {
                    // Every setting lives under the "configs" object inside the single remote
                    // string. If that string is not JSON or lacks "configs", this line throws, the
                    // outer catch logs it, and nothing below runs. No prefs are written, not even
                    // the timestamp, so the next launch fetches again.
                    val jObject = JSONObject(remoteConfig.getString("kotlin_twitter_video")).getJSONObject("configs")
                    AnalyticsCounters.remoteConfig = jObject
                    // Each opt call passes the current value as its fallback, so a key missing
                    // from the remote JSON keeps the old value. For example, with no "show_banner"
                    // key, showBanner stays as it was and is written back to prefs unchanged.
                    AnalyticsCounters.showAdOnStart = jObject.optBoolean("show_ad_on_start", AnalyticsCounters.showAdOnStart)
                    AnalyticsCounters.showAdOnExitActivity = jObject.optBoolean("show_ad_on_exit_activity", AnalyticsCounters.showAdOnExitActivity)
                    AnalyticsCounters.autoloadInterstitial = jObject.optBoolean("autoload_interstitial", AnalyticsCounters.autoloadInterstitial)
                    AnalyticsCounters.autoloadInterstitialDelay = jObject.optLong("autoload_interstitial_delay", AnalyticsCounters.autoloadInterstitialDelay)
                    AnalyticsCounters.interstitialMinSeconds = jObject.optInt("interstitial_min_seconds", AnalyticsCounters.interstitialMinSeconds)
                    AnalyticsCounters.interstitialRandomSeconds = jObject.optInt("interstitial_random_seconds", AnalyticsCounters.interstitialRandomSeconds)
                    AnalyticsCounters.downloadCountIntervalForRewardedVideo = jObject.optInt("download_count_interval_for_rewarded_video", AnalyticsCounters.downloadCountIntervalForRewardedVideo)
                    AnalyticsCounters.adPlatforms = jObject.optString("ad_platforms", AnalyticsCounters.adPlatforms)
                    AnalyticsCounters.adPlatformsSort = jObject.optString("ad_platforms_sort", AnalyticsCounters.adPlatformsSort)
                    AnalyticsCounters.nativeAdFrequency = jObject.optInt("native_ad_frequency", AnalyticsCounters.nativeAdFrequency)
                    AnalyticsCounters.nativeAdLoadCount = jObject.optInt("native_ad_load_count", AnalyticsCounters.nativeAdLoadCount)
                    AnalyticsCounters.appOpenAdEnabled = jObject.optBoolean("app_open_ad_enabled", AnalyticsCounters.appOpenAdEnabled)
                    AnalyticsCounters.hideBannerAfterRewardedEarn = jObject.optBoolean("hide_banner_after_rewarded_earn", AnalyticsCounters.hideBannerAfterRewardedEarn)
                    AnalyticsCounters.showBanner = jObject.optBoolean("show_banner", AnalyticsCounters.showBanner)
                    AnalyticsCounters.showNativeAd = jObject.optBoolean("show_native_ad", AnalyticsCounters.showNativeAd)
                    AnalyticsCounters.inappActive = jObject.optBoolean("is_inapp_active", AnalyticsCounters.inappActive)
                    AnalyticsCounters.appOpenAdDelay = jObject.optInt("appopenad_delay", AnalyticsCounters.appOpenAdDelay)
                    AnalyticsCounters.firstNativeAdIndex = jObject.optInt("first_native_ad_index", AnalyticsCounters.firstNativeAdIndex)
                    AnalyticsCounters.showGiftAdInToolbar = jObject.optBoolean("show_gift_ad_in_toolbar", AnalyticsCounters.showGiftAdInToolbar)
                    AnalyticsCounters.downloadQuotaEnabled = jObject.optBoolean("download_quota_enabled", AnalyticsCounters.downloadQuotaEnabled)
                    AnalyticsCounters.downloadQuotaPerRewarded = jObject.optInt("download_quota_per_rewarded", AnalyticsCounters.downloadQuotaPerRewarded)
                    AnalyticsCounters.redirectToNewApp = jObject.optBoolean("redirect_to_new_app", AnalyticsCounters.redirectToNewApp)
                    AnalyticsCounters.newAppPackageName = jObject.optString("new_app_package_name", AnalyticsCounters.newAppPackageName)
                    AnalyticsCounters.downloadAvailable = jObject.optBoolean("is_download_available", AnalyticsCounters.downloadAvailable)
                    AnalyticsCounters.extractSourceOrders = jObject.optString("extract_source_orders", AnalyticsCounters.extractSourceOrders)
                    AnalyticsCounters.bannedCountries = jObject.optString("banned_countries", AnalyticsCounters.bannedCountries)
                    AnalyticsCounters.checkBannedCountries = jObject.optBoolean("check_banned_countries", AnalyticsCounters.checkBannedCountries)
                    AnalyticsCounters.twitterBearerToken = jObject.optString("twitter_bearer_token", AnalyticsCounters.twitterBearerToken)
                    AnalyticsCounters.contactEmail = jObject.optString("contact_email", AnalyticsCounters.contactEmail)
                    try {
                        // Each nested JSON value arrives as a string and is parsed here in its own
                        // try. A malformed entry leaves only that field at its previous value and
                        // does not stop the fields after it.
                        AnalyticsCounters.storyDownloaderAppInfos = JSONObject(jObject.optString("insta_story_downloader_app_infos", AnalyticsCounters.storyDownloaderAppInfos.toString()))
                    } catch (e: Exception) {
                    }
                    try {
                        AnalyticsCounters.pinterestDownloaderAppInfos = JSONObject(jObject.optString("pinterest_downloader_app_infos", AnalyticsCounters.pinterestDownloaderAppInfos.toString()))
                    } catch (e2: Exception) {
                    }
                    try {
                        AnalyticsCounters.twitterDownloaderAppInfos = JSONObject(jObject.optString("twitter_downloader_app_infos", AnalyticsCounters.twitterDownloaderAppInfos.toString()))
                    } catch (e3: Exception) {
                    }
                    try {
                        AnalyticsCounters.instagramDownloaderAppInfos = JSONObject(jObject.optString("instagram_downloader_app_infos", AnalyticsCounters.instagramDownloaderAppInfos.toString()))
                    } catch (e4: Exception) {
                    }
                    try {
                        AnalyticsCounters.tiktokDownloaderAppInfos = JSONObject(jObject.optString("tiktok_downloader_app_infos", AnalyticsCounters.tiktokDownloaderAppInfos.toString()))
                    } catch (e5: Exception) {
                    }
                    try {
                        AnalyticsCounters.facebookDownloaderAppInfos = JSONObject(jObject.optString("facebook_downloader_app_infos", AnalyticsCounters.facebookDownloaderAppInfos.toString()))
                    } catch (e6: Exception) {
                    }
                    try {
                        AnalyticsCounters.allDownloaderAppInfos = JSONObject(jObject.optString("all_downloader_app_infos", AnalyticsCounters.allDownloaderAppInfos.toString()))
                    } catch (e7: Exception) {
                    }
                    AnalyticsCounters.showFamilyAppsInMain = jObject.optBoolean("show_family_apps_in_main", AnalyticsCounters.showFamilyAppsInMain)
                    AnalyticsCounters.showFamilyAppsInPreferences = jObject.optBoolean("show_family_apps_in_preferences", AnalyticsCounters.showFamilyAppsInPreferences)
                    try {
                        // getJSONArray throws when "family_apps" is absent or is not an array. The
                        // empty catch then keeps the previous list, instead of falling back to a
                        // default the way the opt calls do.
                        AnalyticsCounters.familyApps = jObject.getJSONArray("family_apps")
                    } catch (e8: Exception) {
                    }
                    try {
                        AnalyticsCounters.helpVideos = JSONObject(jObject.optString("help_videos", AnalyticsCounters.helpVideos.toString()))
                    } catch (e9: Exception) {
                    }
                    // All writes go into one editor and are committed together by apply() at the
                    // end. A failure partway through therefore saves none of them, because the
                    // outer catch skips the apply.
                    val editor = prefs.edit()
                    editor.putBoolean("show_ad_on_start", AnalyticsCounters.showAdOnStart)
                    editor.putBoolean("show_ad_on_exit_activity", AnalyticsCounters.showAdOnExitActivity)
                    editor.putBoolean("autoload_interstitial", AnalyticsCounters.autoloadInterstitial)
                    editor.putLong("autoload_interstitial_delay", AnalyticsCounters.autoloadInterstitialDelay)
                    editor.putInt("interstitial_min_seconds", AnalyticsCounters.interstitialMinSeconds)
                    editor.putInt("interstitial_random_seconds", AnalyticsCounters.interstitialRandomSeconds)
                    editor.putInt("download_count_interval_for_rewarded_video", AnalyticsCounters.downloadCountIntervalForRewardedVideo)
                    // The pref keys for the two ad platform strings end in "_json_str" and differ
                    // from the remote keys. Anything reading these prefs must use these names.
                    editor.putString("ad_platforms_json_str", AnalyticsCounters.adPlatforms)
                    editor.putString("ad_platforms_sort_json_str", AnalyticsCounters.adPlatformsSort)
                    editor.putInt("native_ad_frequency", AnalyticsCounters.nativeAdFrequency)
                    editor.putInt("native_ad_load_count", AnalyticsCounters.nativeAdLoadCount)
                    editor.putBoolean("app_open_ad_enabled", AnalyticsCounters.appOpenAdEnabled)
                    editor.putBoolean("hide_banner_after_rewarded_earn", AnalyticsCounters.hideBannerAfterRewardedEarn)
                    editor.putBoolean("show_banner", AnalyticsCounters.showBanner)
                    editor.putBoolean("show_native_ad", AnalyticsCounters.showNativeAd)
                    editor.putBoolean("is_inapp_active", AnalyticsCounters.inappActive)
                    editor.putInt("appopenad_delay", AnalyticsCounters.appOpenAdDelay)
                    editor.putInt("first_native_ad_index", AnalyticsCounters.firstNativeAdIndex)
                    editor.putBoolean("show_gift_ad_in_toolbar", AnalyticsCounters.showGiftAdInToolbar)
                    editor.putBoolean("download_quota_enabled", AnalyticsCounters.downloadQuotaEnabled)
                    editor.putInt("download_quota_per_rewarded", AnalyticsCounters.downloadQuotaPerRewarded)
                    editor.putBoolean("redirect_to_new_app", AnalyticsCounters.redirectToNewApp)
                    editor.putString("new_app_package_name", AnalyticsCounters.newAppPackageName)
                    editor.putBoolean("is_download_available", AnalyticsCounters.downloadAvailable)
                    editor.putString("extract_source_orders", AnalyticsCounters.extractSourceOrders)
                    editor.putString("banned_countries", AnalyticsCounters.bannedCountries)
                    editor.putBoolean("check_banned_countries", AnalyticsCounters.checkBannedCountries)
                    editor.putString("twitter_bearer_token", AnalyticsCounters.twitterBearerToken)
                    editor.putString("contact_email", AnalyticsCounters.contactEmail)
                    try {
                        // If the field is null, an empty string is stored rather than the text
                        // "null". Readers of this key must treat "" as meaning no data.
                        editor.putString("insta_story_downloader_app_infos", AnalyticsCounters.storyDownloaderAppInfos?.toString() ?: "")
                    } catch (e10: Exception) {
                    }
                    try {
                        editor.putString("pinterest_downloader_app_infos", AnalyticsCounters.pinterestDownloaderAppInfos?.toString() ?: "")
                    } catch (e11: Exception) {
                    }
                    try {
                        editor.putString("twitter_downloader_app_infos", AnalyticsCounters.twitterDownloaderAppInfos?.toString() ?: "")
                    } catch (e12: Exception) {
                    }
                    try {
                        editor.putString("instagram_downloader_app_infos", AnalyticsCounters.instagramDownloaderAppInfos?.toString() ?: "")
                    } catch (e13: Exception) {
                    }
                    try {
                        editor.putString("tiktok_downloader_app_infos", AnalyticsCounters.tiktokDownloaderAppInfos?.toString() ?: "")
                    } catch (e14: Exception) {
                    }
                    try {
                        editor.putString("facebook_downloader_app_infos", AnalyticsCounters.facebookDownloaderAppInfos?.toString() ?: "")
                    } catch (e15: Exception) {
                    }
                    try {
                        editor.putString("all_downloader_app_infos", AnalyticsCounters.allDownloaderAppInfos?.toString() ?: "")
                    } catch (e16: Exception) {
                    }
                    editor.putBoolean("show_family_apps_in_main", AnalyticsCounters.showFamilyAppsInMain)
                    editor.putBoolean("show_family_apps_in_preferences", AnalyticsCounters.showFamilyAppsInPreferences)
                    try {
                        editor.putString("family_apps", AnalyticsCounters.familyApps?.toString() ?: "")
                    } catch (e17: Exception) {
                    }
                    try {
                        editor.putString("help_videos", AnalyticsCounters.helpVideos?.toString() ?: "")
                    } catch (e18: Exception) {
                    }
                    // This timestamp is what onCreate compares against its 12-hour threshold. It
                    // is written only on a successful parse, so a failed fetch leaves the old time
                    // and the next launch tries again.
                    editor.putLong("last_date_configs_read_from_firebase", Date().time)
                    // apply() saves asynchronously. The in-memory AnalyticsCounters values are
                    // already updated, so code running next does not depend on the disk write.
                    editor.apply()
                }
            } catch (e: Exception) {
                // The finally block still runs after this, so a bad config never blocks the
                // splash.
                ErrorLogger.error(e)
            } finally {
                // The splash continues whether or not the remote config could be read
                ErrorLogger.info("AppConfig.initAppConfigFromFirebase")
                // This runs on every outcome, including an unsuccessful task. In that case it
                // applies whatever AnalyticsCounters held before the fetch.
                AnalyticsCounters.applyConfigs(activity.applicationContext)
                // This must come after applyConfigs. A SplashTask that sees the flag set can then
                // rely on the configs already being applied.
                activity.configReady = true
            }
        }
    }

    /**
     * Sets up the screen and starts config, ad and download-queue work in parallel. It returns
     * without waiting for any of it; readiness is signalled only through configReady.
     */
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Hides the status bar while the splash is shown.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        supportActionBar?.hide()
        setContentView(R.layout.activity_splash)
        try {
            // This call runs synchronously on the main thread. It updates the Play Services
            // security provider used for network connections.
            ProviderInstaller.installIfNeeded(this)
        } catch (e: GooglePlayServicesRepairableException) {
            // A repairable error only shows a system notification asking the user to fix Play
            // Services. The splash goes on either way.
            GoogleApiAvailability.getInstance().showErrorNotification(applicationContext, e.connectionStatusCode)
        } catch (e2: GooglePlayServicesNotAvailableException) {
            // When Play Services are missing, the failure is logged and start-up continues without
            // the provider update.
            ErrorLogger.warn("Google Play Services not available.")
        }
        supportActionBar?.hide()
        AnalyticsCounters.adLoader?.attach(this)
        AnalyticsCounters.adLoader?.detach(this)
        // This runs before the config fetch completes. Ads are therefore set up with whatever
        // AnalyticsCounters holds at this point, not with freshly fetched values.
        AnalyticsCounters.initAds(this, false)
        // Remote config is fetched again only when the saved copy is at least 12 hours old
        if (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(applicationContext).getLong("last_date_configs_read_from_firebase", 0) >= 43200000) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // This 12-hour minimum matches the local threshold above. Firebase itself will also
            // serve cached values inside that window.
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(12))
                .build()
            // The settings call is not awaited before fetchAndActivate starts.
            remoteConfig.setConfigSettingsAsync(configSettings)
            // Passing the activity makes the listener run on the main thread, scoped to this
            // activity.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, ConfigFetchListener(remoteConfig, sharedPreferences, this))
        } else {
            ErrorLogger.info("AppConfig.initAppConfigFromFirebase")
            // No fetch and no applyConfigs happen on this path. The flag is raised immediately, so
            // the SplashTask runs are not held up.
            this.configReady = true
        }
        // Records when the splash started, before either SplashTask is run.
        AnalyticsCounters.splashStartDate = Date()
        // Posting rather than calling directly makes this SplashTask run on the main thread only
        // after onCreate has returned.
        Handler(Looper.getMainLooper()).post(SplashTask(this, 0))
        coroutineScope.launch {
            // Re-queue unfinished downloads; entries that were downloading are marked as paused
            val paused = DownloadStatus.PAUSED
            val downloading = DownloadStatus.DOWNLOADING
            // Selects files in any of four unfinished states, so completed downloads are not
            // re-queued.
            val files = AppDatabase.getDatabase(this@SplashActivity).videoDao()
                .getFilesByStatuses(downloading.status, paused.status, DownloadStatus.WAITING.status, DownloadStatus.FAILED.status)
            // A null result skips re-queuing entirely, the same as an empty list.
            if (files != null) {
                for (file in files) {
                    // A false return from enqueue ends the loop. The remaining files are neither
                    // queued nor have their status changed.
                    if (!DownloadQueue.enqueue(file, false)) {
                        break
                    }
                    // The status is changed after enqueue, on the same object already handed to
                    // the queue. Only files that were downloading become paused; waiting and
                    // failed files keep their status.
                    if (file.status == downloading.status) {
                        file.status = paused.status
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT < 26) {
            // Below API level 26 the buffer size is set to 4096. On newer versions it keeps
            // whatever value AnalyticsCounters already holds.
            AnalyticsCounters.bufferSize = 4096
        }
        // The second SplashTask runs off the main thread 3000 ms after onCreate, whether or not
        // configReady is set by
        // then, because it waits for the config.
        coroutineScope.launch { delay(3000L); SplashTask(this@SplashActivity, 1).run() }
    }
}
