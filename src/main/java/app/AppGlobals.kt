package app

import android.content.SharedPreferences
import extractors.ExtractorHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * App-wide state set at start: the default preferences and the coroutine scopes that screens use.
 */
object AppGlobals {
    lateinit var prefs: SharedPreferences

    val extractorHelper = ExtractorHelper

    /** How many times the app was opened before this launch. */
    var visitCount = 0

    fun createScope(dispatcher: CoroutineDispatcher) = CoroutineScope(dispatcher)
}
