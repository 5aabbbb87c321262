/*
 * Holds the app-wide in-memory download state: a queue of pending and active files and a list of
 * finished ones, each kept free of duplicate ids. enqueue adds entries. resume marks an entry
 * DOWNLOADING, saves it, and starts DownloadHelper with a DownloadStatusUpdater, which later moves
 * finished entries out of the queue.
 */
package app.download.queue

import android.content.Context
import app.files.AppFile
import app.download.DownloadStatus
import app.task.DelayedTask
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import java.util.ArrayList
import java.util.Collections

object DownloadQueue {
    /**
     * Compound steps here and in DownloadStatusUpdater lock this list itself, which is the same
     * monitor the synchronized wrapper uses internally.
     */
    val downloadQueue: MutableList<AppFile> = Collections.synchronizedList(ArrayList())

    val downloadedItems: MutableList<AppFile> = Collections.synchronizedList(ArrayList())

    var finishedCount: Int = 0

    /**
     * Returns false and changes nothing when the id is already queued; the check and the insert
     * run under one lock, so they act as one step.
     */
    fun enqueue(fileEntity: AppFile, addToFirst: Boolean): Boolean { synchronized(downloadQueue) {
        if (downloadQueue.any { it.id == fileEntity.id }) {
            return false
        }

        if (addToFirst) {
            downloadQueue.add(0, fileEntity)
        } else {
            downloadQueue.add(fileEntity)
        }
        return true
    } }

    fun addDownloaded(fileEntity: AppFile) {
        if (downloadedItems.any { it.id == fileEntity.id }) {
            return
        }

        downloadedItems.add(fileEntity)
    }

    /**
     * Example: one DOWNLOADING, one PAUSED and one FAILED entry give 2.
     */
    fun countActive(): Int {
        return downloadQueue.count {
            it.status == DownloadStatus.DOWNLOADING.status
                    || it.status == DownloadStatus.PAUSED.status
        }
    }

    fun findByPath(filePath: String): AppFile? {
        return downloadQueue.find { it.filePath == filePath }
    }

    @Suppress("unused")
    fun getQueue() = downloadQueue

    /**
     * Throws when the id is not queued. Returns early when the queued copy is already DOWNLOADING.
     * Otherwise it notifies delayedTask and saves the DOWNLOADING status before the download
     * starts.
     */
    @Throws(Exception::class)
    suspend fun resume(context: Context, fileEntity: AppFile, delayedTask: DelayedTask?) {
        val queued = downloadQueue.find { it.id == fileEntity.id }
            ?: throw Exception("resume >> fileEntity could not found")
        if (queued.status == DownloadStatus.DOWNLOADING.status) {
            return
        }
        delayedTask?.onDownloadStarted(fileEntity)
        // Continue an existing download when bytes were already written or the last attempt paused or failed
        val resume: Boolean
        // Example: downloadedSize 0 with status FAILED gives true; downloadedSize 0 in any status
        // other than PAUSED or FAILED gives false.
        if (fileEntity.downloadedSize <= 0) {
            resume = fileEntity.status in
                arrayOf(DownloadStatus.PAUSED.status, DownloadStatus.FAILED.status)
        } else {
            resume = true
        }

        fileEntity.status = DownloadStatus.DOWNLOADING.status

        val fileDao = AppDatabase.getDatabase(context).videoDao()
        fileDao.update(fileEntity)

        val statusUpdater = DownloadStatusUpdater(context, delayedTask, fileDao)

        DownloadHelper.download(context, fileEntity, resume, statusUpdater)
    }
}
