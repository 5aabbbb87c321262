package app

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * App-wide state set at start: the default preferences and the coroutine scopes that screens use.
 */
object AppGlobals {
    lateinit var prefs: SharedPreferences

    fun createScope(dispatcher: CoroutineDispatcher) = CoroutineScope(dispatcher)
}
