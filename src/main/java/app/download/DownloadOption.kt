/*
 * Describes one downloadable variant of a page; as a data class, its equality compares every
 * field, headers included.
 */
package app.download

import org.json.JSONObject

data class DownloadOption(
    val downloadUrl: String,
    val label: String,
    val fileType: FileType,
    val fileExt: String?,
    var fileSizeStr: String?,
    var fileSize: Long = 0,
    val resolution: String = "",
    val requestHeaders: JSONObject = JSONObject(),
    var imageUrl: String = "",
)
