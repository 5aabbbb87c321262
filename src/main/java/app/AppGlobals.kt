package app

import android.content.Context
import android.content.SharedPreferences
import app.download.DownloadData
import app.download.DownloadOption
import app.download.WebSource
import extractors.ExtractorHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * App-wide state set at start: the default preferences and the coroutine scopes that screens use.
 */
object AppGlobals {
    lateinit var prefs: SharedPreferences

    val extractorHelper = ExtractorHelper

    val fileTypeResources = FileTypeResources

    /** How many times the app was opened before this launch. */
    var visitCount = 0

    /**
     * The file name of a download option, the same each time for the same post and option, so a
     * second download of it is found by its path.
     */
    fun buildFileName(context: Context?, data: DownloadData, option: DownloadOption, source: WebSource?): String {
        val id = data.webId?.takeIf { it.isNotEmpty() } ?: Integer.toHexString(data.pageUrl.hashCode())
        val quality = option.resolution.ifEmpty { option.label }
        return listOf(source?.code?.lowercase() ?: "video", id, quality).joinToString("_")
            .replace(Regex("[^A-Za-z0-9_-]+"), "_")
    }

    fun createScope(dispatcher: CoroutineDispatcher) = CoroutineScope(dispatcher)
}
