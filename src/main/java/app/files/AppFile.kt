package app.files

import app.download.FileCategory
import java.io.File
import java.util.Date

/**
 * One row of the app_file table: a downloaded or queued file. The constructor follows the
 * table's column order; FileDaoImpl reads and writes the fields directly.
 */
class AppFile(
    @JvmField var id: Long,
    @JvmField var guid: String?,
    @JvmField var title: String?,
    @JvmField var description: String?,
    @JvmField var filePath: String?,
    @JvmField var fileSize: Long,
    @JvmField var downloadedSize: Long,
    @JvmField var typeId: Int,
    @JvmField var mimeType: String?,
    @JvmField var status: Int,
    @JvmField var date: Date?,
    @JvmField var privateState: Int,
    @JvmField var pageUrl: String?,
    @JvmField var pageSourceCode: String?,
    @JvmField var downloadUrl: String?,
    @JvmField var imageUrl: String?,
    @JvmField var duration: Int = 0,
    @JvmField var resolution: String? = null,
    @JvmField var mediaStoreId: Long = 0,
    @JvmField var requestHeaders: String? = null,
) {
    /** Download progress in percent, kept in memory only. */
    @JvmField var progress: Int = 0

    /** Times the download was retried, kept in memory only. */
    @JvmField var retryCount: Int = 0

    // The same columns under the names that the list screens and their actions use.
    var url: String? get() = pageUrl; set(value) { pageUrl = value }
    var path: String? get() = filePath; set(value) { filePath = value }
    /**
     * These aliases read and write the same fields, so a change under either name shows under
     * both. downloadId is the row id itself.
     */
    var downloadId: Long get() = id; set(value) { id = value }
    var mediaId: Long get() = mediaStoreId; set(value) { mediaStoreId = value }
    var headers: String? get() = requestHeaders; set(value) { requestHeaders = value }
    var downloadedBytes: Long get() = downloadedSize; set(value) { downloadedSize = value }
    val mediaStoreType: Int get() = typeId
    val size: Long get() = fileSize
    // A download keeps the post's caption as its title.
    val caption: String? get() = title
    val text: String? get() = title
    /**
     * location is privateState, and deleteFromStorage treats 0 as public.
     */
    val location: Int get() = privateState
    /**
     * The name part of filePath: /a/b/x.mp4 gives x.mp4.
     */
    fun fileName(): String = fileName
    fun updateThumbnail(url: String) { imageUrl = url }
    val videoUrl: String? get() = downloadUrl
    /**
     * A missing image gives "" and never null.
     */
    val thumbnailUrl: String get() = imageUrl ?: ""
    fun progress(): Int = progress
    fun isVideo(): Boolean = typeId == FileCategory.VIDEO.fileType.typeId
    /**
     * GIFs count as images, while isVideo is true for VIDEO only.
     */
    fun isImage(): Boolean = typeId == FileCategory.IMAGE.fileType.typeId || typeId == FileCategory.GIF.fileType.typeId

    /** The name and the folder of filePath. */
    val fileName: String get() = File(filePath ?: "").name
    /**
     * A null path, or one without a folder, gives "".
     */
    val directory: String get() = File(filePath ?: "").parent ?: ""
}
