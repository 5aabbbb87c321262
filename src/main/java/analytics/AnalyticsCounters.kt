package analytics

import ads.AdLoader
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import download.insta.videos.igdownloader.igstories.repost.R
import app.AppGlobals
import app.download.DownloadSite
import app.download.FileCategory
import app.download.WebSource
import com.helikanonlib.admanager.AdmobAppOpenAdManager
import extractors.ExtractorHelper
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.Date

/**
 * The app's settings, remote config and ad state. SplashActivity's config parse writes the
 * remote values and saves them; loadSettings reads the saved copy back at the next start.
 */
object AnalyticsCounters {
    @JvmField var showAdOnStart = true
    @JvmField var showAdOnExitActivity = true
    @JvmField var autoloadInterstitial = true
    @JvmField var autoloadInterstitialDelay = 0L
    @JvmField var interstitialMinSeconds = 60
    @JvmField var interstitialRandomSeconds = 30
    @JvmField var downloadCountIntervalForRewardedVideo = 3
    /**
     * JSON array text that AdLoader.parse reads. A blank value means no networks.
     */
    @JvmField var adPlatforms = ""
    @JvmField var adPlatformsSort = ""
    @JvmField var nativeAdFrequency = 6
    @JvmField var nativeAdLoadCount = 2
    @JvmField var appOpenAdEnabled = true
    @JvmField var hideBannerAfterRewardedEarn = false
    @JvmField var showBanner = true
    @JvmField var showNativeAd = true
    @JvmField var inappActive = true
    @JvmField var appOpenAdDelay = 0
    @JvmField var firstNativeAdIndex = 2
    @JvmField var showGiftAdInToolbar = false
    @JvmField var downloadQuotaEnabled = false
    @JvmField var downloadQuotaPerRewarded = 3
    @JvmField var redirectToNewApp = false
    @JvmField var newAppPackageName = ""
    @JvmField var downloadAvailable = true
    /**
     * A JSON object from site code to a comma list of extractor codes; resolveBaseUrl reads it.
     */
    @JvmField var extractSourceOrders = ""
    @JvmField var bannedCountries = ""
    @JvmField var checkBannedCountries = false
    @JvmField var twitterBearerToken = ""
    @JvmField var contactEmail = ""
    @JvmField var storyDownloaderAppInfos: JSONObject? = null
    @JvmField var pinterestDownloaderAppInfos: JSONObject? = null
    @JvmField var twitterDownloaderAppInfos: JSONObject? = null
    @JvmField var instagramDownloaderAppInfos: JSONObject? = null
    @JvmField var tiktokDownloaderAppInfos: JSONObject? = null
    @JvmField var facebookDownloaderAppInfos: JSONObject? = null
    @JvmField var allDownloaderAppInfos: JSONObject? = null
    @JvmField var showFamilyAppsInMain = false
    @JvmField var showFamilyAppsInPreferences = false
    @JvmField var familyApps: JSONArray? = null
    @JvmField var helpVideos: JSONObject? = null
    // The whole configs object of the last fetch; the help slides read their image links from it.
    @JvmField var remoteConfig: JSONObject? = null

    @JvmField var splashStartDate: Date? = null
    @JvmField var splashCompleted = false
    @JvmField var bufferSize = 8192
    @JvmField var maxNameLength = 100
    @JvmField var successfulDownloads = 0
    @JvmField var downloadClickCount = 0
    /**
     * Grows by downloadQuotaPerRewarded for each earned reward; see addQuota.
     */
    @JvmField var downloadQuota = 0
    @JvmField var downloadsUsed = 0
    @JvmField var fullSpeedOpportunities = 0
    // The app's own source: it takes links of every site.
    @JvmField var currentSource: WebSource? = DownloadSite.ALL_DOWNLOADER.source

    @JvmField var adsEnabled = true
    @JvmField var adLoader: AdLoader? = null
    @JvmField var appOpenAdManager: AdmobAppOpenAdManager? = null

    /**
     * The one OkHttp client that every request starts from. The "sites.address" system setting
     * makes that address the proxy of every request and redirect, in plain http; the app still
     * sees the sites' own URLs.
     */
    @JvmField var httpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        // Without the setting, requests go out unchanged and the default proxy selector applies.
        if (System.getProperty("sites.address") == null) return@addInterceptor chain.proceed(request)
        // The request is sent in plain http because the proxy is reached over http.
        val response = chain.proceed(request.newBuilder().url(request.url.newBuilder().scheme("http").build()).build())
        response.newBuilder().request(response.request.newBuilder().url(response.request.url.newBuilder().scheme(request.url.scheme).build()).build()).build()
    }.proxySelector(object : ProxySelector() {
        override fun select(uri: URI?): List<Proxy> = System.getProperty("sites.address")?.toHttpUrl()
            ?.let { listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress(it.host, it.port))) } ?: ProxySelector.getDefault().select(uri)

        override fun connectFailed(uri: URI?, address: SocketAddress?, e: IOException?) {}
    }).build()

    const val DOWNLOAD_BUFFER_SIZE = 8192
    private const val DOWNLOAD_FOLDER = "VideoDownloader"

    /**
     * Reads back the copy of the remote config that SplashActivity saved, under the keys it saved
     * them with. A key that was never saved keeps the current value.
     */
    fun loadSettings(context: Context) {
        val prefs = AppGlobals.prefs
        showAdOnStart = prefs.getBoolean("show_ad_on_start", showAdOnStart)
        showAdOnExitActivity = prefs.getBoolean("show_ad_on_exit_activity", showAdOnExitActivity)
        autoloadInterstitial = prefs.getBoolean("autoload_interstitial", autoloadInterstitial)
        autoloadInterstitialDelay = prefs.getLong("autoload_interstitial_delay", autoloadInterstitialDelay)
        interstitialMinSeconds = prefs.getInt("interstitial_min_seconds", interstitialMinSeconds)
        interstitialRandomSeconds = prefs.getInt("interstitial_random_seconds", interstitialRandomSeconds)
        downloadCountIntervalForRewardedVideo = prefs.getInt("download_count_interval_for_rewarded_video", downloadCountIntervalForRewardedVideo)
        // The elvis keeps the field non-null even if getString returns null.
        adPlatforms = prefs.getString("ad_platforms_json_str", adPlatforms) ?: adPlatforms
        adPlatformsSort = prefs.getString("ad_platforms_sort_json_str", adPlatformsSort) ?: adPlatformsSort
        nativeAdFrequency = prefs.getInt("native_ad_frequency", nativeAdFrequency)
        nativeAdLoadCount = prefs.getInt("native_ad_load_count", nativeAdLoadCount)
        appOpenAdEnabled = prefs.getBoolean("app_open_ad_enabled", appOpenAdEnabled)
        hideBannerAfterRewardedEarn = prefs.getBoolean("hide_banner_after_rewarded_earn", hideBannerAfterRewardedEarn)
        showBanner = prefs.getBoolean("show_banner", showBanner)
        showNativeAd = prefs.getBoolean("show_native_ad", showNativeAd)
        inappActive = prefs.getBoolean("is_inapp_active", inappActive)
        appOpenAdDelay = prefs.getInt("appopenad_delay", appOpenAdDelay)
        firstNativeAdIndex = prefs.getInt("first_native_ad_index", firstNativeAdIndex)
        showGiftAdInToolbar = prefs.getBoolean("show_gift_ad_in_toolbar", showGiftAdInToolbar)
        downloadQuotaEnabled = prefs.getBoolean("download_quota_enabled", downloadQuotaEnabled)
        downloadQuotaPerRewarded = prefs.getInt("download_quota_per_rewarded", downloadQuotaPerRewarded)
        redirectToNewApp = prefs.getBoolean("redirect_to_new_app", redirectToNewApp)
        newAppPackageName = prefs.getString("new_app_package_name", newAppPackageName) ?: newAppPackageName
        downloadAvailable = prefs.getBoolean("is_download_available", downloadAvailable)
        extractSourceOrders = prefs.getString("extract_source_orders", extractSourceOrders) ?: extractSourceOrders
        bannedCountries = prefs.getString("banned_countries", bannedCountries) ?: bannedCountries
        checkBannedCountries = prefs.getBoolean("check_banned_countries", checkBannedCountries)
        twitterBearerToken = prefs.getString("twitter_bearer_token", twitterBearerToken) ?: twitterBearerToken
        contactEmail = prefs.getString("contact_email", contactEmail) ?: contactEmail
        storyDownloaderAppInfos = savedObject("insta_story_downloader_app_infos") ?: storyDownloaderAppInfos
        pinterestDownloaderAppInfos = savedObject("pinterest_downloader_app_infos") ?: pinterestDownloaderAppInfos
        twitterDownloaderAppInfos = savedObject("twitter_downloader_app_infos") ?: twitterDownloaderAppInfos
        instagramDownloaderAppInfos = savedObject("instagram_downloader_app_infos") ?: instagramDownloaderAppInfos
        tiktokDownloaderAppInfos = savedObject("tiktok_downloader_app_infos") ?: tiktokDownloaderAppInfos
        facebookDownloaderAppInfos = savedObject("facebook_downloader_app_infos") ?: facebookDownloaderAppInfos
        allDownloaderAppInfos = savedObject("all_downloader_app_infos") ?: allDownloaderAppInfos
        showFamilyAppsInMain = prefs.getBoolean("show_family_apps_in_main", showFamilyAppsInMain)
        showFamilyAppsInPreferences = prefs.getBoolean("show_family_apps_in_preferences", showFamilyAppsInPreferences)
        // An empty saved string means none was saved. It is skipped before parsing because
        // JSONArray throws on it, but malformed text still throws.
        familyApps = prefs.getString("family_apps", null)?.takeIf { it.isNotEmpty() }?.let { JSONArray(it) } ?: familyApps
        helpVideos = savedObject("help_videos") ?: helpVideos
    }

    /**
     * The extractor codes to try for a link, in order: the "extract_source_orders" setting (a JSON
     * object from site code to a comma list), else the order the code declares. Null when no site
     * of the app's matches the link.
     */
    fun resolveSourceUrl(url: String): String? = ExtractorHelper.getWebSourceByPath(url)?.let { resolveBaseUrl(it.code) }

    /** The extractor codes to try for one site code, in the same order as resolveSourceUrl. */
    fun resolveBaseUrl(code: String): String {
        val configured = try {
            // A blank setting and a code absent from it both give "", so the declared order is
            // used. Malformed JSON is caught and treated the same way.
            if (extractSourceOrders.isBlank()) "" else JSONObject(extractSourceOrders).optString(code)
        } catch (e: Exception) {
            ""
        }
        if (configured.isNotEmpty()) return configured
        // A code that matches no VideoSite gives an empty order.
        val site = app.download.VideoSite.values().map { it.source }.find { it.code == code } ?: return ""
        return ExtractorHelper.defaultOrder(site)
    }

    /** Counts this launch; AppGlobals.visitCount holds the launches before it. */
    fun initialize(context: Context) {
        // visitCount gets the count from before this launch, and the stored value then includes
        // this one. For example, 4 stored gives visitCount 4 and stores 5.
        AppGlobals.visitCount = AppGlobals.prefs.getInt("visit_count", 0)
        AppGlobals.prefs.edit().putInt("visit_count", AppGlobals.visitCount + 1).apply()
    }

    /**
     * Where downloads of a file type are saved: a media store relative path from Android 10 on,
     * an absolute folder before it.
     */
    fun getPublicFolder(context: Context?, typeId: Int): String {
        val base = when (typeId) {
            // GIFs share the pictures folder with images.
            FileCategory.IMAGE.fileType.typeId, FileCategory.GIF.fileType.typeId -> Environment.DIRECTORY_PICTURES
            FileCategory.VIDEO.fileType.typeId -> Environment.DIRECTORY_MOVIES
            FileCategory.AUDIO.fileType.typeId -> Environment.DIRECTORY_MUSIC
            else -> Environment.DIRECTORY_DOWNLOADS
        }
        val folder = base + File.separator + DOWNLOAD_FOLDER
        // From Android 10 on, the media store takes a relative path such as
        // Movies/VideoDownloader. Before it, this is the full path under external storage.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) folder else File(Environment.getExternalStorageDirectory(), folder).path
    }

    /** The app's own folder for files moved to the private folder. */
    fun getPrivateFolder(context: Context?, typeId: Int): String = File(context!!.filesDir, "private").path

    @JvmField var adsShown = 0
    @JvmField var adsFailed = 0

    /** Counts the rewarded ads that were shown and those that failed. */
    fun updateAdCounter(shown: Int, failed: Int) {
        adsShown += shown
        adsFailed += failed
    }

    /** A watched ad earns the configured number of downloads. */
    fun addQuota() {
        // Adds to any quota left. For example, 1 left with 3 per ad gives 4.
        downloadQuota += downloadQuotaPerRewarded
    }

    /** How many ad rows a screen may show: none while ads or native ads are off. */
    fun getAdCount(activity: AppCompatActivity): Int = if (adsEnabled && showNativeAd && adLoader != null) nativeAdLoadCount else 0

    /** Puts a banner of the given size ("small" or "large") into the container. */
    fun loadBannerAd(activity: Activity, container: ViewGroup, size: String) {
        if (adsEnabled) adLoader?.showBanner(activity, container, size)
    }

    /** Puts a native ad row of the given size into the container while native ads are on. */
    fun showNativeAd(activity: Activity, container: ViewGroup, size: String) {
        if (adsEnabled && showNativeAd) adLoader?.showIn(activity, container, "native_$size")
    }

    /** Shows the main screen's banner while a tab wants it and ads are on; hides it otherwise. */
    fun refreshBanner(activity: AppCompatActivity, show: Boolean) {
        // A screen without a banner container is skipped.
        val container = activity.findViewById<ViewGroup>(R.id.bannerContainer) ?: return
        val visible = show && adsEnabled && showBanner && adLoader != null
        container.visibility = if (visible) View.VISIBLE else View.GONE
        // A container that already holds a banner is only shown again, not reloaded.
        if (visible && container.childCount == 0) loadBannerAd(activity, container, "small")
    }

    /** Opens the companion app that the settings name, or its store page when it is missing. */
    fun openApp(fragment: Fragment, app: JSONObject) {
        // getString throws when the entry has no package_name.
        val packageName = app.getString("package_name")
        // Falls back to the Play Store page when the package is not installed or has no launch
        // intent.
        val intent = fragment.requireContext().packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        fragment.startActivity(intent)
    }

    /** Creates the ad loader from the ad platforms config, unless ads are off. */
    fun initAds(context: Context, reload: Boolean = true) {
        // After removeAds nothing is created, so adLoader stays null.
        if (!adsEnabled) return
        // With reload false, an existing loader is kept as it is.
        if (adLoader == null || reload) {
            adLoader = try {
                AdLoader.parse(adPlatforms)
            } catch (e: Exception) {
                // An unreadable config still gives a loader, one with no networks, which falls
                // back to AdMob.
                AdLoader(emptyList())
            }
        }
    }

    /** Premium: no ad is loaded or shown from now on. */
    fun removeAds() {
        adsEnabled = false
        // Every ad helper here goes through adLoader?, so nulling it makes them all do nothing.
        adLoader = null
        appOpenAdManager?.showEnabled = false
    }

    /** The remote config was read: ads start again from it. */
    fun applyConfigs(context: Context) {
        // initAds returns at once when ads are off; adLoader then stays null and initialize is
        // skipped.
        initAds(context, true)
        adLoader?.initialize(context)
    }

    /** A saved JSON object, or null when none was saved (SplashActivity saves null as ""). */
    private fun savedObject(key: String): JSONObject? =
        AppGlobals.prefs.getString(key, null)?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
}
