package app.media

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import analytics.AnalyticsCounters
import app.download.FileCategory
import app.download.FileType
import app.download.MediaStoreInfos
import okhttp3.Request

/**
 * Media store look-ups for downloaded files, keyed by the app's file type ids, and the link helpers
 * that extractors use to name what they find.
 */
object MediaStoreUtils {
    /**
     * The order is read by index in getMediaStoreInfo: 0 id, 1 size, 2 name, 3 duration, 4
     * resolution.
     */
    private val columns = arrayOf(
        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.RESOLUTION
    )

    /** The collection that files of this type are inserted into. */
    fun getCollectionUri(typeId: Int): Uri? = when (typeId) {
        // GIFs go with images, since the media store has no separate GIF collection.
        FileCategory.IMAGE.fileType.typeId, FileCategory.GIF.fileType.typeId -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        FileCategory.VIDEO.fileType.typeId -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        FileCategory.AUDIO.fileType.typeId -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.Downloads.EXTERNAL_CONTENT_URI else null
    }

    /** The content uri of one media store row. */
    fun getContentUri(typeId: Int, id: Long): Uri? = getCollectionUri(typeId)?.let { ContentUris.withAppendedId(it, id) }

    /**
     * Null when the uri is null, the query returns null or the row is missing. The return inside
     * use still closes the cursor.
     */
    fun getMediaStoreInfo(context: Context, uri: Uri?): MediaStoreInfos? =
        uri?.let { context.contentResolver.query(it, columns, null, null, null) }?.use { cursor ->
            if (!cursor.moveToFirst()) return null
            MediaStoreInfos(cursor.getLong(0), cursor.getLong(1), cursor.getString(2) ?: "", cursor.getInt(3),
                cursor.getString(4) ?: "", uri.toString())
        }

    /** The row of a file saved by path (before Android 10 files are saved by path). */
    fun findMediaStoreInfo(context: Context, path: String?, typeId: Int): MediaStoreInfos? {
        val collection = getCollectionUri(typeId) ?: return null
        // The match on DATA is an exact path, so a path written differently finds no row and gives
        // null.
        val id = context.contentResolver.query(collection, arrayOf(MediaStore.MediaColumns._ID),
            MediaStore.MediaColumns.DATA + " = ?", arrayOf(path), null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getLong(0) else null
        } ?: return null
        return getMediaStoreInfo(context, ContentUris.withAppendedId(collection, id))
    }

    /** The lowercase extension of a link's file name, without query; "" when it has none. */
    fun extractExt(url: String): String {
        val name = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
        return if (name.contains('.')) name.substringAfterLast('.').lowercase() else ""
    }

    /** The file type that an extension belongs to. */
    fun fileTypeOf(ext: String): FileType {
        val e = ext.lowercase()
        return when {
            e.isEmpty() -> FileCategory.OTHER.fileType
            // The lists are split on bare commas, so entries must carry no spaces. The first list
            // that matches wins.
            e in FileType.videoExtensions.split(",") -> FileCategory.VIDEO.fileType
            e in FileType.imageExtensions.split(",") -> FileCategory.IMAGE.fileType
            e in FileType.audioExtensions.split(",") -> FileCategory.AUDIO.fileType
            e in FileType.documentExtensions.split(",") -> FileCategory.DOCUMENT.fileType
            e in FileType.archiveExtensions.split(",") -> FileCategory.ARCHIVE.fileType
            e == FileType.apkExtension -> FileCategory.APPLICATION.fileType
            else -> FileCategory.OTHER.fileType
        }
    }

    /** Follows a short share link to the page it stands for; a link that does not redirect stays. */
    fun cleanUrl(url: String): String {
        val request = Request.Builder().url(url).head().build()
        // OkHttp follows redirects, so the response's request holds the final address. It blocks
        // and throws IOException, so never call it on the main thread.
        return AnalyticsCounters.httpClient.newCall(request).execute().use { it.request.url.toString() }
    }

    /** The size that the server reports for a download link, or 0 when it tells none. */
    fun fetchFileSize(url: String, referer: String, cookie: String): Long {
        val request = Request.Builder().url(url).head().apply {
            if (referer.isNotEmpty()) header("Referer", referer)
            if (cookie.isNotEmpty()) header("Cookie", cookie)
        }.build()
        // A missing or non-numeric Content-Length gives 0. The call blocks like cleanUrl.
        return AnalyticsCounters.httpClient.newCall(request).execute().use { it.header("Content-Length")?.toLongOrNull() ?: 0L }
    }

    /** The author and the post id of a "/@author/video/id" link. */
    fun parseAuthor(url: String): List<String> {
        val segments = url.substringBefore('?').trimEnd('/').split('/')
        // For ".../@name/video/123?x" this gives ["name", "123"]. A link with no "@" segment
        // throws NoSuchElementException.
        val author = segments.first { it.startsWith("@") }.removePrefix("@")
        return listOf(author, segments.last())
    }
}
