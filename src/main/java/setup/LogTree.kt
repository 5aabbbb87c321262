package setup

import timber.log.Timber

/**
 * The log tree that CustomApplication plants: each call goes to the platform log, tagged with the
 * calling class.
 */
class LogTree : Timber.DebugTree()
