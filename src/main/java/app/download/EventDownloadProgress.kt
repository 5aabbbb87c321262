/*
 * Event pairing a file with an int progress value.
 */
package app.download

import app.files.AppFile

data class EventDownloadProgress(
    val fileEntity: AppFile,
    val progress: Int
)
