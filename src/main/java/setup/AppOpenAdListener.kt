package setup

import com.helikanonlib.admanager.AdmobAppOpenAdManager
import logging.ErrorLogger

/**
 * Logs how loading the app-open ad went.
 */
class AppOpenAdListener : AdmobAppOpenAdManager.LoadListener {
    override fun onAdLoaded() = ErrorLogger.log("appOpenAdLoaded")

    override fun onAdFailedToLoad(error: String) = ErrorLogger.log("appOpenAdFailedToLoad $error")
}
