/*
 * Logs showedInterstitialOnStart when the ad is displayed; other callbacks keep inherited
 * behaviour.
 */
package app.ui.listeners

import ads.AdInfo
import ads.AdListener
import app.support.firebaseAnalyticWrapper

class InterstitialStartAdListener : AdListener() {
    override fun onAdDisplayed(adInfo: AdInfo) {
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("showedInterstitialOnStart", null)
    }
}
