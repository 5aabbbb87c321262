package ads

import adnetworks.AdNetworks
import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import android.content.Context
import org.json.JSONArray

/**
 * Shows the app's ads from the networks that the remote config lists, in its order.
 * The config is a JSON array: [{"name": "ADMOB", "units": [{"app_open_id": "..."}]}].
 */
class AdLoader(private val platforms: List<AdPlatformConfig>) {
    class AdUnit(val appOpenId: String?)
    class AdUnitGroup(val units: List<AdUnit>?)
    class AdPlatformConfig(val platform: AdInfo, val unitGroup: AdUnitGroup?)

    /**
     * Holds the application context, not the one passed in, so no screen is kept alive by it.
     */
    var context: Context? = null
        private set
    var activity: Activity? = null
        private set

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun getConfig(platform: AdInfo): AdPlatformConfig? = platforms.find { it.platform == platform }

    /** The activity that ads are shown over. */
    fun attach(activity: Activity) {
        this.activity = activity
    }

    fun detach(activity: Activity) {
        // Only the activity that attached can clear it, so a late detach from an older screen does
        // not drop a newer one.
        if (this.activity === activity) this.activity = null
    }

    /** The first listed network, or AdMob when the config lists none. */
    private val network get() = platforms.firstOrNull()?.platform ?: AdInfo.ADMOB

    /**
     * Display, dismiss and error go to the listener, and errors carry -1 as code. The reward
     * callback does nothing for this format.
     */
    private fun showFormat(format: String, listener: AdListener?) = AdNetworks.show(network.name, format,
        { listener?.onAdDisplayed(network) }, {}, { listener?.onAdDismissed(network) },
        { listener?.onAdError(it, -1, network) })

    /** Whether a full-screen ad can be shown now. */
    fun isLoaded(): Boolean = AdNetworks.load(network.name, "interstitial")

    /** Shows a full-screen ad (type 0) or a rewarded one (type 1), whose reward calls rewardListener. */
    fun show(activity: Activity, listener: AdListener? = null, rewardListener: (() -> Unit)? = null, type: Int = 0) {
        if (type == 1) showRewarded(activity, listener, rewardListener) else showInterstitial(activity, listener)
    }

    /** Shows a rewarded ad; rewardListener runs when the reward is earned. */
    fun showRewarded(activity: Activity, listener: AdListener?, rewardListener: (() -> Unit)? = null) =
        AdNetworks.show(network.name, "rewarded", { listener?.onAdDisplayed(network) }, { listener?.onAdRewarded(network); rewardListener?.invoke() },
            { listener?.onAdDismissed(network) }, { listener?.onAdError(it, -1, network) })

    /** Shows a full-screen ad over the activity. */
    fun showInterstitial(activity: Activity, listener: AdListener?) = showFormat("interstitial", listener)

    /** Shows a banner of the given size in the container, replacing what it held. */
    fun showBanner(activity: Activity, container: ViewGroup, size: String) = showIn(activity, container, "banner_$size")

    /** Shows an ad of the given format (a banner unless told otherwise) in the container. */
    fun showIn(activity: Activity, container: ViewGroup, format: String = "banner_large") = AdNetworks.show(network.name, format,
        {
            // Clears the container first so that showing again leaves one ad view, not a stack of
            // them.
            container.removeAllViews()
            container.addView(TextView(activity).apply { text = "Ad · ${network.name}" })
        }, {}, {}, {})

    companion object {
        fun parse(config: String): AdLoader {
            val platforms = ArrayList<AdPlatformConfig>()
            // A blank config gives no networks, so every show falls back to AdMob. Malformed JSON
            // throws here.
            val array = if (config.isBlank()) JSONArray() else JSONArray(config)
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                // An entry whose name is no AdInfo value, in any letter case, is skipped without
                // error.
                val platform = AdInfo.values().find { it.name == item.optString("name").uppercase() } ?: continue
                // A missing "units" array leaves units null, and an empty app_open_id becomes
                // null.
                val units = item.optJSONArray("units")?.let { list ->
                    (0 until list.length()).map { AdUnit(list.getJSONObject(it).optString("app_open_id").ifEmpty { null }) }
                }
                // An entry with a known name always gets a group, even with no units.
                platforms.add(AdPlatformConfig(platform, AdUnitGroup(units)))
            }
            return AdLoader(platforms)
        }
    }
}
