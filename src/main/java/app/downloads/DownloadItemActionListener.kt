/*
 * Handles the row actions of the in-progress download list for a HomeFragment, reading and
 * changing its url, binding, scope, item list and adapter. Pausing or cancelling a running
 * download only adds its downloadId to the shared pausedIds or cancelledIds sets in
 * DownloadHelper. Resuming, and cancelling a queued item, work on DownloadQueue inside
 * fragment.scope. Pause, resume and cancel also show the ad held by AnalyticsCounters.adLoader
 * when one is present, and each action logs an analytics event.
 */
package app.downloads

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import app.download.DownloadStatus
import app.download.FileCategory
import app.downloadoptions.DownloadingAdapter
import app.files.AppFile
import app.support.firebaseAnalyticWrapper
import app.AppGlobals
import logging.ErrorLogger
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import download.insta.videos.igdownloader.igstories.repost.ui.activities.PlayVideoActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** Adapter listener for in-progress / queue actions (retry, pause, cancel, resume, …) used by DownloadFragment. */
class DownloadItemActionListener(private val fragment: HomeFragment) :
    DownloadingAdapter.DownloadItemListener {

    /**
     * Downloads again by replaying the normal extraction flow: the item's source url is put in the
     * fragment's field and in the url box, then the extract button's click handler runs as if the
     * user had tapped it. Any exception is only logged.
     */
    override fun onDownloadAgain(fileEntity: AppFile, itemPosition: Int) {
        try {
            firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickDownloadingItemDownloadAgain", null)
            fragment.url = fileEntity.url
            val textEt = fragment.binding.editTextTweetUrl
            textEt.setText(fragment.url)
            fragment.binding.buttonExtractDownloadUrls.performClick()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    /**
     * Opens the item rather than removing it. A finished download goes through AppGlobals.openFile
     * with the DownloadQueue source tag, and an unfinished video streams from its remote videoUrl
     * in PlayVideoActivity. Any other unfinished item opens nothing, but the click event is still
     * logged.
     */
    override fun onDelete(downloadedFile: AppFile, downloadItemPosition: Int) {
        if (downloadedFile.status == DownloadStatus.DOWNLOADED.status) {
            AppGlobals.openFile(downloadedFile, fragment.requireActivity(), "DownloadQueue")
        } else if (downloadedFile.isVideo()) {
            val intent = Intent(fragment.activity, PlayVideoActivity::class.java)
            intent.putExtra("title", downloadedFile.title)
            intent.putExtra("type", "url")
            intent.putExtra("image_url", downloadedFile.imageUrl)
            intent.putExtra("url", downloadedFile.videoUrl)
            fragment.startActivity(intent)
            firebaseAnalyticWrapper.firebaseAnalytics.logEvent("playVideoByUrlFromDownloading", null)
        }
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickPlayFromDownloading", null)
    }

    /**
     * Copies the post caption to the clipboard, passing a null caption to newPlainText unchanged.
     * onCopyLink below repeats these steps with the url.
     */
    override fun onCopyText(fileEntity: AppFile, downloadItemPosition: Int) {
        val context: Context = fragment.requireActivity()
        val textToCopy: String? = fileEntity.caption
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("simpletext", textToCopy)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(fragment.activity?.applicationContext, fragment.getString(R.string.copied), Toast.LENGTH_SHORT).show()
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("downloadingItemCopyText", null)
    }

    /**
     * Opens the source page url in whatever app handles ACTION_VIEW. NEW_TASK is needed because
     * the activity is started from the application context, not from an activity.
     */
    override fun onOpenInTwitter(fileEntity: AppFile, downloadItemPosition: Int) {
        val uRLToCopy: String? = fileEntity.url
        val context = fragment.requireActivity().applicationContext
        val openURL = Intent(Intent.ACTION_VIEW)
        openURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        openURL.data = Uri.parse(uRLToCopy)
        context.startActivity(openURL)
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("openPageUrlInBrowser", null)
    }

    override fun onCopyLink(fileEntity: AppFile, downloadItemPosition: Int) {
        val context: Context = fragment.requireActivity()
        val linkToCopy: String? = fileEntity.url
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("simpletext", linkToCopy)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(fragment.activity?.applicationContext, fragment.getString(R.string.copied), Toast.LENGTH_SHORT).show()
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("downloadingItemCopyLink", null)
    }

    /**
     * Pausing here only records the downloadId in DownloadHelper.pausedIds and changes neither the
     * queue nor the database. The contains check skips a duplicate add, and the add itself runs
     * while holding the set's lock.
     */
    override fun onPauseDownload(downloadingFile: AppFile, downloadItemPosition: Int) {
        val context = fragment.requireActivity().applicationContext
        if (!app.download.queue.DownloadHelper.pausedIds.contains(downloadingFile.downloadId)) {
            synchronized(app.download.queue.DownloadHelper.pausedIds) {
                app.download.queue.DownloadHelper.pausedIds.add(downloadingFile.downloadId)
            }
        }
        val instance = analytics.AnalyticsCounters.adLoader
        if (instance != null) {
            val act = fragment.requireActivity()
            instance.show(act)
        }
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickPauseDownload", null)
    }

    override fun onResumeDownload(fileEntity: AppFile, downloadItemPosition: Int) {
        // Resuming runs asynchronously in the fragment's scope, so the ad and the analytics event
        // below come before resume has finished. The fragment's downloadEventForwarder is handed
        // to resume.
        fragment.scope.launch {
            val context = fragment.requireActivity().applicationContext
            app.download.queue.DownloadQueue.resume(context, fileEntity, fragment.downloadEventForwarder)
        }
        val instance = analytics.AnalyticsCounters.adLoader
        if (instance != null) {
            val act = fragment.requireActivity()
            instance.show(act)
        }
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickResumeDownload", null)
    }

    /**
     * Cancels in one of two ways, chosen by status. A DOWNLOADING item is only added to
     * cancelledIds. Any other item is removed from the in-memory queue at once, along with its
     * database row and its stored file, and the list is then rebuilt.
     */
    override fun onCancelDownload(fileEntity: AppFile, downloadItemPosition: Int) {
        fragment.scope.launch {
            val context = fragment.requireActivity().applicationContext
            var cancelledImmediately = false
            if (fileEntity.status == DownloadStatus.DOWNLOADING.status) {
                // A running download is only flagged here; its row leaves the list once it stops
                if (!app.download.queue.DownloadHelper.cancelledIds.contains(fileEntity.downloadId)) {
                    synchronized(app.download.queue.DownloadHelper.cancelledIds) {
                        app.download.queue.DownloadHelper.cancelledIds.add(fileEntity.downloadId)
                    }
                }
            } else {
                // Remove from queue
                val downloadQueue = app.download.queue.DownloadQueue
                // An item that already left the queue (a second tap, or a finished download) has
                // nothing left to remove.
                val matched = downloadQueue.downloadQueue.firstOrNull { it.downloadId == fileEntity.downloadId } ?: return@launch
                try {
                    val fileDao = AppDatabase.getDatabase(context).videoDao()

                    // Drops any cancel flag left for this id, because the item is removed here
                    // directly and not by a running download.
                    synchronized(app.download.queue.DownloadHelper.cancelledIds) {
                        app.download.queue.DownloadHelper.cancelledIds.remove(matched.downloadId)
                    }

                    try {
                        // The database row is deleted first. A failure here or in the file
                        // deletion is logged by the inner catch and does not stop the queue
                        // removal in finally.
                        fileDao.delete(matched)
                        // For Android 9 and below, delete file directly from storage
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            try {
                                val file = File(matched.filePath)
                                file.delete()
                            } catch (e: Exception) {
                                ErrorLogger.logException(e)
                            }
                        } else {
                            // For Android 10 and above, delete using MediaStore
                            val mediaType = matched.typeId
                            val collectionUri: Uri? = when {
                                mediaType == FileCategory.IMAGE.fileType.typeId -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                mediaType == FileCategory.GIF.fileType.typeId -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                mediaType == FileCategory.VIDEO.fileType.typeId -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                mediaType == FileCategory.AUDIO.fileType.typeId -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
                                else -> null
                            }
                            if (collectionUri != null) {
                                val fileUri: Uri? = ContentUris.withAppendedId(
                                    collectionUri,
                                    matched.mediaStoreId
                                )
                                if (fileUri != null) {
                                    context.contentResolver?.delete(
                                        fileUri,
                                        MediaStore.MediaColumns._ID + " = ?",
                                        arrayOf(matched.mediaStoreId.toString())
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        ErrorLogger.logException(e)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                } finally {
                    // Runs even when the database or storage steps throw, so a failed delete never
                    // leaves the item in the queue.
                    app.download.queue.DownloadQueue.downloadQueue.remove(matched)
                }
                cancelledImmediately = true
            }
            // The adapter's backing list is changed only on the main thread. It is replaced with a
            // copy of the current queue, which on the queued path no longer holds the cancelled
            // item.
            withContext(Dispatchers.Main) {
                if (cancelledImmediately) {
                    val downloadQueue = app.download.queue.DownloadQueue
                    fragment.items.clear()
                    fragment.items.addAll(downloadQueue.downloadQueue)
                    fragment.itemsAdapter?.notifyDataSetChanged()
                }
            }
        }
        val instance = analytics.AnalyticsCounters.adLoader
        if (instance != null) {
            val act = fragment.requireActivity()
            instance.show(act)
        }
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickCancelDownload", null)
    }

}
