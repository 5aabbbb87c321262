// Stand-in for the AdMob, IronSource and Unity Ads SDKs (not served here): every ad unit loads at
// once and showing one calls back shown, then reward for a rewarded ad, then closed. A test may make
// the networks fail with failAds, and counts what was shown in shown.
package adnetworks

object AdNetworks {
    @JvmField var failAds = false
    val shown = mutableListOf<String>()

    fun load(network: String, format: String): Boolean = !failAds

    /** Shows a loaded ad: onShown, onReward (rewarded only), onClosed; or onFailed when none loads. */
    fun show(network: String, format: String, onShown: () -> Unit, onReward: () -> Unit, onClosed: () -> Unit, onFailed: (String) -> Unit) {
        if (!load(network, format)) {
            onFailed("no fill")
            return
        }
        shown.add("$network:$format")
        onShown()
        if (format == "rewarded") onReward()
        onClosed()
    }
}
