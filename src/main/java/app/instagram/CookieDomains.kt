package app.instagram

import android.webkit.ValueCallback
import logging.ErrorLogger

/**
 * What the login screens do once the old cookies are removed before a new login: log it.
 */
object CookieDomains {
    /**
     * Receives true only when some cookie was removed; it just logs.
     */
    val instagram = ValueCallback<Boolean> { removed -> ErrorLogger.log("instagram login: old cookies removed $removed") }
    val facebook = ValueCallback<Boolean> { removed -> ErrorLogger.log("facebook login: old cookies removed $removed") }
}
