/*
 * Callback contract through which a file's new download status is reported.
 */
package app.download.queue

import app.download.DownloadStatus
import app.files.AppFile

interface DownloadListener {
    fun onStatusChanged(fileEntity: AppFile, status: DownloadStatus)
}
