package app.media

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.download.FileCategory
import app.download.MediaStoreInfos

/**
 * Media store look-ups for downloaded files, keyed by the app's file type ids.
 */
object MediaStoreUtils {
    private val columns = arrayOf(
        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.RESOLUTION
    )

    /** The collection that files of this type are inserted into. */
    fun getCollectionUri(typeId: Int): Uri? = when (typeId) {
        FileCategory.IMAGE.fileType.typeId, FileCategory.GIF.fileType.typeId -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        FileCategory.VIDEO.fileType.typeId -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        FileCategory.AUDIO.fileType.typeId -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.Downloads.EXTERNAL_CONTENT_URI else null
    }

    /** The content uri of one media store row. */
    fun getContentUri(typeId: Int, id: Long): Uri? = getCollectionUri(typeId)?.let { ContentUris.withAppendedId(it, id) }

    fun getMediaStoreInfo(context: Context, uri: Uri?): MediaStoreInfos? =
        uri?.let { context.contentResolver.query(it, columns, null, null, null) }?.use { cursor ->
            if (!cursor.moveToFirst()) return null
            MediaStoreInfos(cursor.getLong(0), cursor.getLong(1), cursor.getString(2) ?: "", cursor.getInt(3),
                cursor.getString(4) ?: "", uri.toString())
        }

    /** The row of a file saved by path (before Android 10 files are saved by path). */
    fun findMediaStoreInfo(context: Context, path: String?, typeId: Int): MediaStoreInfos? {
        val collection = getCollectionUri(typeId) ?: return null
        val id = context.contentResolver.query(collection, arrayOf(MediaStore.MediaColumns._ID),
            MediaStore.MediaColumns.DATA + " = ?", arrayOf(path), null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getLong(0) else null
        } ?: return null
        return getMediaStoreInfo(context, ContentUris.withAppendedId(collection, id))
    }
}
