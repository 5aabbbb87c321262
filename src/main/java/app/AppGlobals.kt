package app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.download.DownloadData
import app.download.DownloadOption
import app.download.WebSource
import app.files.AppFile
import app.media.MediaStoreUtils
import androidx.core.content.FileProvider
import download.insta.videos.igdownloader.igstories.repost.ui.activities.PlayVideoActivity
import java.io.File
import extractors.ExtractorHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * App-wide state set at start: the default preferences and the coroutine scopes that screens use.
 */
object AppGlobals {
    /**
     * Must be set before loadSettings, initialize or getCookie read it. Reading it earlier throws.
     */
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
        // Without a web id, the page URL's hash in hex is used, so the same page still gives the
        // same name.
        val id = data.webId?.takeIf { it.isNotEmpty() } ?: Integer.toHexString(data.pageUrl.hashCode())
        val quality = option.resolution.ifEmpty { option.label }
        // For example, code "IG", id "abc.1" and the label "HD 720" give ig_abc_1_HD_720. Runs of
        // other characters become one "_", and no extension is added.
        return listOf(source?.code?.lowercase() ?: "video", id, quality).joinToString("_")
            .replace(Regex("[^A-Za-z0-9_-]+"), "_")
    }

    /**
     * Opens a downloaded file: a video plays in the app's player, anything else goes to a viewer
     * app. Files in the media store open by their content URI, the others through the provider.
     */
    fun openFile(file: AppFile, activity: Activity, from: String) {
        // A mediaStoreId above 0 marks a media store file. The elvis also covers a null content
        // URI.
        val uri = MediaStoreUtils.getContentUri(file.typeId, file.mediaStoreId).takeIf { file.mediaStoreId > 0 }
            ?: FileProvider.getUriForFile(activity, activity.packageName + ".provider", File(file.filePath ?: ""))
        val intent = if (file.isVideo()) {
            Intent(activity, PlayVideoActivity::class.java).putExtra("title", file.title).putExtra("type", "file")
                .putExtra("url", uri.toString())
        } else {
            // Read permission is granted so that the viewer app can open the URI.
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, file.mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(intent)
    }

    /** The saved Instagram session cookie, or an empty one before any login. */
    fun getCookie(): String {
        // The cookie is stored per account, under insta_account_cookie_ followed by the saved
        // username.
        val account = prefs.getString("insta_account_username", null) ?: return ""
        return prefs.getString("insta_account_cookie_$account", "") ?: ""
    }

    /** Deletes a downloaded file: its media-store row for public files, else the file itself. */
    fun deleteFromStorage(activity: Activity, file: AppFile): Boolean {
        // A public file with a media store row is removed through the resolver, and the result is
        // true only when a row was deleted.
        if (file.privateState == 0 && file.mediaStoreId > 0) {
            val uri = MediaStoreUtils.getContentUri(file.typeId, file.mediaStoreId) ?: return false
            return activity.contentResolver.delete(uri, null, null) > 0
        }
        val onDisk = File(file.filePath ?: return false)
        // A file that is already gone counts as deleted.
        return !onDisk.exists() || onDisk.delete()
    }

    fun createScope(dispatcher: CoroutineDispatcher) = CoroutineScope(dispatcher)
}
