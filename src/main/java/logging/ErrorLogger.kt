/*
 * Gives the app's code several names for four Timber levels, and each one passes its argument
 * straight on: d and log go to debug, info to info, warn and logWarning to warn, and all the rest
 * to error.
 */
package logging

import timber.log.Timber

/**
 * The app's logging. Every call goes through Timber to the trees that CustomApplication plants.
 */
object ErrorLogger {
    @JvmStatic fun d(e: Throwable) = Timber.d(e)
    @JvmStatic fun log(message: String) = Timber.d(message)
    @JvmStatic fun log(e: Throwable) = Timber.d(e)
    @JvmStatic fun info(message: String) = Timber.i(message)
    @JvmStatic fun warn(message: String) = Timber.w(message)
    @JvmStatic fun logWarning(e: Throwable) = Timber.w(e)
    @JvmStatic fun logError(message: String) = Timber.e(message)
    @JvmStatic fun logError(e: Throwable) = Timber.e(e)
    @JvmStatic fun logException(e: Throwable) = Timber.e(e)
    @JvmStatic fun report(e: Throwable) = Timber.e(e)
    @JvmStatic fun error(e: Throwable) = Timber.e(e)
    @JvmStatic fun e(e: Throwable) = Timber.e(e)
}
