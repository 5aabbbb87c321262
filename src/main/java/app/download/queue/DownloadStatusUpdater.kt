/*
 * Applies reported status, size and progress to the matching DownloadQueue entry and saves it
 * through the DAO. Each update locks the shared queue list, finds the entry by id and changes that
 * queued object rather than the caller's copy. DOWNLOADED fills in media metadata and moves the
 * entry to the downloaded list. CANCELLED removes the entry and deletes its row and file. Below
 * Android Q, a media scan then refreshes the MediaStore id and metadata.
 */
package app.download.queue

import android.content.Context
import android.content.ContentUris
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import analytics.AnalyticsCounters
import app.support.MediaScanListener
import app.download.DownloadStatus
import app.download.FileCategory
import app.download.MediaStoreInfos
import app.files.AppFile
import app.files.FileDao
import app.media.MediaStoreUtils
import app.task.DelayedTask
import logging.ErrorLogger
import app.support.firebaseAnalyticWrapper
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import java.io.File

class DownloadStatusUpdater(
    private val context: Context,
    private val listener: DelayedTask?,
    private val fileDao: FileDao) : DownloadListener {
    /**
     * The entry must still be queued; first throws NoSuchElementException otherwise, for example
     * on a second DOWNLOADED report, since the first one removed it.
     */
    override fun onStatusChanged(fileEntity: AppFile, status: DownloadStatus) {
        synchronized(DownloadQueue.downloadQueue as Any) {
            val item = DownloadQueue.downloadQueue.first { it.id == fileEntity.id }
            item.status = status.status

            var delete = false
            if (status.status == DownloadStatus.DOWNLOADED.status) {
                item.progress = 100
                item.downloadedSize = fileEntity.downloadedSize
                item.fileSize = fileEntity.downloadedSize

                var mediaInfo: MediaStoreInfos? = null

                // Below Q, the record is found by file path and its id is kept. From Q on, the
                // stored mediaStoreId becomes a content URI, and a null URI leaves the metadata
                // unchanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    mediaInfo = MediaStoreUtils.findMediaStoreInfo(context, item.filePath, fileEntity.typeId)
                    if (mediaInfo != null) {
                        item.mediaStoreId = mediaInfo.id
                    }
                } else {
                    val uri = MediaStoreUtils.getContentUri(item.typeId, item.mediaStoreId)

                    uri?.let { mediaInfo = MediaStoreUtils.getMediaStoreInfo(context, it) }
                }

                if (mediaInfo != null) {
                    if (listOf(FileCategory.VIDEO.fileType.typeId, FileCategory.AUDIO.fileType.typeId)
                            .contains(item.typeId)
                    ) {
                        // mediaInfo is a var that is assigned inside the let lambda, so Kotlin
                        // cannot smart-cast it. Only a positive duration replaces the old one; a
                        // duration of 0 keeps it.
                        item.duration =
                            if (mediaInfo!!.duration > 0) mediaInfo!!.duration else item.duration
                        // An empty MediaStore thumbnail keeps the current imageUrl, and a null
                        // imageUrl becomes an empty string.
                        val thumb: String =
                            if (mediaInfo!!.thumbnail.isNotEmpty()) mediaInfo!!.thumbnail else item.imageUrl ?: ""
                        item.imageUrl = thumb
                    } else if (listOf(FileCategory.IMAGE.fileType.typeId).contains(item.typeId)) {
                        val thumb: String =
                            if (mediaInfo!!.thumbnail.isNotEmpty()) mediaInfo!!.thumbnail else item.imageUrl ?: ""
                        item.imageUrl = thumb
                    }
                }

                // The item joins downloadedItems before it leaves the queue; addDownloaded skips
                // it if that id is already there.
                DownloadQueue.addDownloaded(item)
                DownloadQueue.finishedCount++
                DownloadQueue.downloadQueue.remove(item)

                AnalyticsCounters.successfulDownloads++
                firebaseAnalyticWrapper.sendEvent("downloadFinishSuccess", null)
            } else if (status.status == DownloadStatus.CANCELLED.status) {
                // Only CANCELLED sets delete. FAILED entries stay queued with their status, and
                // DownloadQueue.resume accepts them.
                delete = true
                DownloadQueue.downloadQueue.remove(item)

                firebaseAnalyticWrapper.sendEvent("downloadFinishCancel", null)
            } else if (status.status == DownloadStatus.FAILED.status) {
                val bundle = Bundle()
                bundle.putString("downloadUrl", item.downloadUrl)

                firebaseAnalyticWrapper.sendEvent("downloadFinishFail", bundle)
            } else {
                // A downloadedSize above 0 makes DownloadQueue.resume continue the transfer. The
                // event name comes from the enum name; for example, PAUSED gives
                // downloadFinish_paused.
                item.downloadedSize = fileEntity.downloadedSize
                firebaseAnalyticWrapper.sendEvent("downloadFinish_" + status.name.lowercase(), null)
            }
            if (delete) {
                fileDao.delete(item)
                try {
                    // Below Q, the file is deleted by path. From Q on, the MediaStore row is
                    // deleted by the collection URI of typeId plus mediaStoreId, and this is
                    // skipped when no collection URI exists. Exceptions here are caught, so the
                    // listener is still called.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        try {
                            File(item.filePath).delete()
                        } catch (ignored: Exception) {
                            ErrorLogger.log(ignored)
                        }
                    } else {
                        val s = MediaStoreUtils.getCollectionUri(item.typeId)
                            ?.let { ContentUris.withAppendedId(it, item.mediaStoreId) }
                        if (s != null) {
                            context.contentResolver?.delete(
                                s,
                                MediaStore.MediaColumns._ID + " = ?",
                                arrayOf(item.mediaStoreId.toString())
                            )
                        }
                    }
                } catch (ignored: Exception) {

                }
            } else {
                fileDao.update(item)
            }

            // The scan runs for every status below Q, and its callback arrives asynchronously. The
            // callback records the scanned MediaStore id, refreshes duration and thumbnail the
            // same way as the DOWNLOADED branch, and saves the item again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                MediaScannerConnection.scanFile(
                    context, arrayOf(item.filePath), null, MediaScanListener { uri: Uri? ->
                        try {
                            val mediaInfo = MediaStoreUtils.getMediaStoreInfo(context, uri)

                            if (mediaInfo != null) {
                                item.mediaStoreId = mediaInfo.id
                            }
                            if (mediaInfo != null) {
                                if (listOf(
                                        FileCategory.VIDEO.fileType.typeId,
                                        FileCategory.AUDIO.fileType.typeId
                                    )
                                        .contains(item.typeId)
                                ) {
                                    item.duration =
                                        if (mediaInfo.duration > 0) mediaInfo.duration else item.duration
                                    val thumb: String =
                                        if (mediaInfo.thumbnail.isNotEmpty()) mediaInfo.thumbnail else item.imageUrl ?: ""
                                    item.imageUrl = thumb
                                } else if (listOf(FileCategory.IMAGE.fileType.typeId)
                                        .contains(item.typeId)
                                ) {
                                    val thumb: String =
                                        if (mediaInfo.thumbnail.isNotEmpty()) mediaInfo.thumbnail else item.imageUrl ?: ""
                                    item.imageUrl = thumb
                                }
                            }
                            fileDao.update(item)
                        } catch (ex: Exception) {
                            ErrorLogger.log(ex)
                        }
                    }
                )
            }

            // The listener receives the queued item with the fields set above.
            listener?.onStatusChanged(item, status)
        }
    }

    /**
     * Unlike the other updaters this one holds the lock only to find the item, and reaches the DAO through AppDatabase.
     */
    fun updateUri(fileEntity: AppFile, mediaInfo: MediaStoreInfos) {
        val item = synchronized(DownloadQueue.downloadQueue as Any) { DownloadQueue.downloadQueue.first { it.id == fileEntity.id } }
        item.mediaStoreId = mediaInfo.id
        AppDatabase.getDatabase(context).videoDao().update(item)
    }

    fun updateSize(fileEntity: AppFile, size: Long) {
        synchronized(DownloadQueue.downloadQueue as Any) {
            val item = DownloadQueue.downloadQueue.first { it.id == fileEntity.id }
            // The DAO is written only when the size changes, so repeated reports of the same size
            // make no database call.
            if (item.fileSize != size) {
                item.fileSize = size
                AppDatabase.getDatabase(context).videoDao().update(item)
            }
        }
    }

    fun updateProgress(fileEntity: AppFile, progress: Int) {
        synchronized(DownloadQueue.downloadQueue as Any) {
            val item = DownloadQueue.downloadQueue.first { it.id == fileEntity.id }
            // Progress is not saved here; it reaches the database only when a later status or size
            // update saves the item.
            item.progress = progress
            listener?.onProgressChanged(item, progress)
        }
    }
}
