// Stand-in for the device's media store (the "media" content provider, which Robolectric lacks):
// rows are kept in memory, each row's bytes in a file under the app's files folder. Tests and the
// start run register it with Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media").
package media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

class MediaStoreStandIn : ContentProvider() {
    val rows = LinkedHashMap<Long, ContentValues>()
    private var nextId = 1L

    override fun onCreate() = true

    fun file(id: Long) = File(context!!.filesDir, "media/$id").apply { parentFile?.mkdirs() }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        rows[id] = ContentValues(values ?: ContentValues()).apply {
            put(MediaStore.MediaColumns._ID, id)
            put(MediaStore.MediaColumns.DATA, file(id).path)
        }
        file(id).writeBytes(ByteArray(0))
        return ContentUris.withAppendedId(uri, id)
    }

    private fun matching(uri: Uri, selection: String?, args: Array<out String>?): List<Long> {
        val id = uri.lastPathSegment?.toLongOrNull()
        return when {
            id != null -> listOfNotNull(id.takeIf { rows.containsKey(it) })
            selection != null && args != null -> {
                // Only the first word of the selection is read, as a column matched for equality
                // against the first argument; the real provider runs the whole selection as SQL,
                // so other operators, joined conditions and further arguments are ignored here.
                val column = selection.substringBefore(" ").trim()
                rows.filter { it.value.getAsString(column) == args[0] }.keys.toList()
            }
            else -> rows.keys.toList()
        }
    }

    /**
     * The sort order is ignored, and rows come back in insertion order.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID)
        val cursor = MatrixCursor(columns)
        for (id in matching(uri, selection, args)) {
            val row = rows.getValue(id)
            cursor.addRow(columns.map { column ->
                if (column == MediaStore.MediaColumns.SIZE) file(id).length() else row.get(column)
            })
        }
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val ids = matching(uri, selection, args)
        ids.forEach { rows.getValue(it).putAll(values ?: ContentValues()) }
        return ids.size
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val ids = matching(uri, selection, args)
        ids.forEach { rows.remove(it); file(it).delete() }
        return ids.size
    }

    override fun getType(uri: Uri): String? = uri.lastPathSegment?.toLongOrNull()?.let { rows[it]?.getAsString(MediaStore.MediaColumns.MIME_TYPE) }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode))
}
