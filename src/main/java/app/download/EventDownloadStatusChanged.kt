/*
 * Event pairing a file with its new DownloadStatus.
 */
package app.download

import app.files.AppFile

data class EventDownloadStatusChanged(
    val fileEntity: AppFile,
    val downloadStatusEnum: DownloadStatus
)
