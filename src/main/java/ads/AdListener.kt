package ads

/**
 * Callbacks of one shown ad; each screen overrides the ones it needs.
 */
abstract class AdListener {
    open fun onAdDisplayed(adInfo: AdInfo) {}

    open fun onAdDismissed(adInfo: AdInfo) {}

    open fun onAdRewarded(adInfo: AdInfo) {}

    /**
     * AdLoader passes -1 as errorCode on every error it reports.
     */
    open fun onAdError(error: String?, errorCode: Int?, adInfo: AdInfo) {}
}
