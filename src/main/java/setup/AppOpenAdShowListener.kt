package setup

import app.support.firebaseAnalyticWrapper
import com.helikanonlib.admanager.AdmobAppOpenAdManager

/**
 * Counts the app-open ads that were shown.
 */
class AppOpenAdShowListener : AdmobAppOpenAdManager.ShowListener {
    override fun onAdShowed() = firebaseAnalyticWrapper.logEvent("appOpenAdShowed")

    override fun onAdDismissed() {}
}
