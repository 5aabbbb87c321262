/*
 * Handles taps on download options. A tap on an item plays the option's URL in a player screen. A
 * tap on download runs gates in order: connectivity, storage permission, then free-tier quota with
 * ads. Only then does it create or refresh a database row keyed by the target file path, enqueue
 * it and resume it on the sheet's coroutine scope. State is shared through the AnalyticsCounters
 * counters and through sheet.pendingDownload, which re-runs this method after the watch-ad dialog.
 * UI work from the coroutine is moved back to the main dispatcher.
 */
package ads

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import analytics.AnalyticsCounters
import app.billing.BillingManager
import app.download.DownloadOption
import app.download.DownloadStatus
import app.download.FileType
import app.download.queue.DownloadQueue
import app.downloadoptions.DownloadOptionItemAdapter
import app.files.AppFile
import logging.ErrorLogger
import app.support.firebaseAnalyticWrapper
import app.AppGlobals
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import download.insta.videos.igdownloader.igstories.repost.ui.activities.PlayVideoActivity
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URLConnection
import java.util.Date
import java.util.UUID
import ui.dialogs.DialogBinding

/**
 * Everything this listener needs comes from sheet: the host activity, an optional fragment, the
 * coroutine scope, the current downloadItem, adHelper, itemCallback and the show, showLoading and
 * dismiss calls.
 */
class DownloadOptionClickListener(val sheet: AdManager) :
    DownloadOptionItemAdapter.DownloadOptionListener {

    /**
     * Without a current downloadItem the tap does nothing; otherwise the player gets type "url",
     * so it loads the option's downloadUrl, while title and thumbnail come from the sheet's item.
     */
    override fun onItemClick(downloadOption: DownloadOption, position: Int) {
        val downloadData = sheet.downloadItem ?: return
        val intent = Intent(sheet.activity, PlayVideoActivity::class.java)
        intent.putExtra("title", downloadData.title)
        intent.putExtra("type", "url")
        intent.putExtra("image_url", downloadData.imageUrl)
        intent.putExtra("url", downloadOption.downloadUrl)
        sheet.activity.startActivity(intent)
    }

    /**
     * A tap stopped by the network or permission gate returns before downloadClickCount is
     * incremented, so only taps that reach the quota step are counted.
     */
    override fun onClickDownload(downloadOption: DownloadOption, position: Int) {
        firebaseAnalyticWrapper.logEvent("clickDownloadOption")
        if (sheet.downloadItem == null) {
            firebaseAnalyticWrapper.logEvent("clickDownloadOptionDownloadDatasNull")
            return
        }
        val activity = sheet.activity
        // check internet connection
        run {
            val conMgr = activity.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null active network is treated the same as a network that is not connected.
            val activeNetwork = conMgr.activeNetworkInfo
            if (activeNetwork == null || !activeNetwork.isConnected) {
                val text = activity.getString(R.string.network_connection_error)
                Toast.makeText(activity.applicationContext, text, Toast.LENGTH_LONG).show()
                return
            }
        }
        // check storage write permission
        run {
            val result = ContextCompat.checkSelfPermission(
                activity,
                ("android.permission.WRITE_EXTERNAL_STORAGE")
            )
            val result2 = ContextCompat.checkSelfPermission(
                activity,
                ("android.permission.READ_EXTERNAL_STORAGE")
            )
            // Both read and write must be granted; if either is missing, both are requested with
            // code 222 and the tap is dropped, so the user has to tap download again after
            // granting.
            if (result != PackageManager.PERMISSION_GRANTED
                || result2 != PackageManager.PERMISSION_GRANTED
            ) {
                firebaseAnalyticWrapper.logEvent("clickDownloadOptionRequestPermission")
                // When a fragment is present the request goes through it, so the result reaches
                // the fragment's permission callback instead of the activity's.
                val fragment = sheet.fragment
                if (fragment != null) {
                    fragment.requestPermissions(
                        arrayOf<String>(
                            ("android.permission.READ_EXTERNAL_STORAGE"),
                            ("android.permission.WRITE_EXTERNAL_STORAGE")
                        ), 222
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf<String>(
                            ("android.permission.READ_EXTERNAL_STORAGE"),
                            ("android.permission.WRITE_EXTERNAL_STORAGE")
                        ),
                        222
                    )
                }
                return
            }
        }
        // check quota
        AnalyticsCounters.downloadClickCount++
        if (!BillingManager.isPremium) {
            // The quota is topped up only when it has fallen below 1; for example, quota 0 with
            // downloadQuotaPerRewarded 3 becomes 3, and with 3 downloads already used it still
            // counts as exhausted below.
            if (AnalyticsCounters.downloadQuota < 1) {
                AnalyticsCounters.downloadQuota += AnalyticsCounters.downloadQuotaPerRewarded
            }
            // Remaining downloads are quota minus used. For example, quota 3 with 3 used leaves 0,
            // which counts as exhausted. With the watch-ad dialog shown, the download waits for the
            // ad; otherwise it runs below.
            if (AnalyticsCounters.downloadQuota - AnalyticsCounters.downloadsUsed <= 0) {
                firebaseAnalyticWrapper.logEvent("DownloadQuotaFinished")
                // The dialog appears only when the quota feature is enabled and an ad is already
                // loaded; in every other case control falls through to addQuota and the download
                // goes ahead.
                if (AnalyticsCounters.downloadQuotaEnabled) {
                    val adLoader = AnalyticsCounters.adLoader
                    if (adLoader != null && adLoader.isLoaded()) {
                        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("showWatchAdInfoDialogEarnQuota", null)
                        // The holder is filled only after the dialog is built, which lets both
                        // button listeners, created earlier, reach the dialog later.
                        val dialogWrapper = ObjectRef<Dialog?>()
                        val binding = DialogBinding.inflateWatchAdDialog(
                            LayoutInflater.from(activity)
                        )
                        // The countdown starts before the dialog is shown and works on the same
                        // binding and sheet that the listeners receive.
                        val timer = WatchAdCountdown(binding, sheet).start()
                        (binding.descriptionView as TextView).text =
                            activity.getString(
                                R.string.watch_ad_and_get_download_quota,
                                AnalyticsCounters.downloadQuotaPerRewarded
                            )
                        (binding.buttonWatchAd as View).setOnClickListener(
                            DownloadClickListener(
                                timer, sheet, dialogWrapper
                            )
                        )
                        // The argument order differs from the watch-ad listener, and that order
                        // decides which DownloadClickListener constructor is used.
                        (binding.textView as View).setOnClickListener(
                            DownloadClickListener(
                                timer, dialogWrapper, sheet
                            )
                        )
                        val builder = AlertDialog.Builder(activity)
                        builder.setView(binding.rootLayout as View)
                        builder.setTitle(activity.getString(R.string.watch_ad_and_get_download_quota_title))
                        val dialog = builder.create()
                        dialogWrapper.element = dialog
                        // Set before the dialog shows. It calls this method again with the same
                        // option and position, so every gate runs once more and downloadClickCount
                        // goes up again.
                        sheet.pendingDownload = { onClickDownload(downloadOption, position) }
                        dialog.show()
                        // The download waits for the ad; the dialog's watch-ad button goes on with it.
                        return
                    }
                }
                // On this exhausted path the quota is added straight away and an ad is shown with
                // no listeners; the download continues at once and does not wait for the ad.
                AnalyticsCounters.addQuota()
                AnalyticsCounters.adLoader?.show(
                    activity,
                    listener = null, rewardListener = null, 0
                )
            } else {
                val clickCount = AnalyticsCounters.downloadClickCount
                // Counts 1, 2, 4, 6 and so on use the four-argument show with 0; odd counts from 3
                // use the one-argument show. For example, taps 1 and 2 take the first form, tap 3
                // the second, and tap 4 the first again.
                if (clickCount % 2 == 0 || clickCount == 1) {
                    AnalyticsCounters.adLoader?.show(
                        activity,
                        listener = null, rewardListener = null, 0
                    )
                } else {
                    AnalyticsCounters.adLoader?.show(activity)
                }
            }
        }
        // The loading state is shown before the background work starts; the later paths either
        // dismiss the sheet or re-show it with the item.
        sheet.showLoading()
        val scope = sheet.scope
        scope.launch {
            // init download db item
            try {
                val appDb = AppDatabase
                    .getDatabase(activity.applicationContext)
                    .videoDao()

                // get download file details
                val fileName: String
                val filePath: String
                run {
                    val dlData = sheet.downloadItem
                    // If the item was cleared after the gates passed, the name falls back to a
                    // random UUID. The path is the type's public folder, a separator, the name, a
                    // dot and the extension; for example folder F, name n and extension mp4 give
                    // F/n.mp4.
                    fileName = (if (dlData == null) UUID.randomUUID().toString()
                    else AppGlobals.buildFileName(
                        activity.applicationContext,
                        dlData, downloadOption, sheet.adHelper
                    ))
                    filePath = (AnalyticsCounters.getPublicFolder(
                        activity.applicationContext, downloadOption.fileType.typeId
                    ) + File.separator + fileName + '.' + downloadOption.fileExt)
                }
                // A null or empty item title falls back to the computed file name.
                val title = sheet.downloadItem?.title.let {
                    if (it.isNullOrEmpty()) fileName else it
                }

                // check database duplicate entry
                val appFile = appDb.getFileByPath(filePath)
                val appFileUpdated = if (appFile == null) {
                    // guessContentTypeFromName returns null for unknown extensions; both null and
                    // any exception become an empty MIME type.
                    val mimeType = try {
                        URLConnection.guessContentTypeFromName(filePath) ?: ""
                    } catch (e: Exception) {
                        ""
                    }
                    // A new row starts in WAITING with id 0 and zero sizes. Its image prefers the
                    // option's imageUrl and falls back to the item's, and the request headers are
                    // kept in their string form.
                    val newFile = AppFile(
                        0L,
                        UUID.randomUUID().toString(),
                        title,
                        "",
                        filePath,
                        0L,
                        0L,
                        downloadOption.fileType.typeId,
                        mimeType,
                        DownloadStatus.WAITING.status,
                        Date(),
                        0,
                        sheet.downloadItem!!.pageUrl,
                        sheet.adHelper?.code ?: "",
                        downloadOption.downloadUrl,
                        downloadOption.imageUrl.let {
                            if (it.isNullOrEmpty()) sheet.downloadItem!!.imageUrl else it
                        },
                        sheet.downloadItem!!.duration,
                        downloadOption.resolution,
                        requestHeaders = downloadOption.requestHeaders.toString(),
                    )
                    // The id returned by the insert replaces the placeholder 0 before the object
                    // is handed to the queue.
                    newFile.id = appDb.insert(newFile)
                    newFile
                } else {
                    // A reused row keeps its id, uuid and title. Its status goes back to WAITING
                    // and its URLs and metadata are overwritten; the image comes from the item
                    // rather than the option, and fileSize is set to -1.
                    appFile.status = DownloadStatus.WAITING.status
                    appFile.mimeType = try {
                        URLConnection.guessContentTypeFromName(filePath) ?: ""
                    } catch (e: Exception) {
                        ""
                    }
                    appFile.date = Date() // updated date
                    appFile.pageUrl = sheet.downloadItem!!.pageUrl
                    appFile.downloadUrl = downloadOption.downloadUrl
                    appFile.imageUrl = sheet.downloadItem!!.imageUrl
                    appFile.duration = sheet.downloadItem!!.duration
                    appFile.resolution = downloadOption.resolution
                    appFile.fileSize = -1L
                    appFile
                }

                // download start
                var downloadStarted = DownloadQueue.enqueue(appFileUpdated, true)
                if (!downloadStarted) {
                    // an entry that failed before counts as started
                    val enqueued = DownloadQueue.findByPath(appFileUpdated.filePath ?: "")
                    if (enqueued != null
                        && enqueued.status == DownloadStatus.FAILED.status
                    ) {
                        downloadStarted = true
                    } else {
                        // already downloading ERROR
                        firebaseAnalyticWrapper.firebaseAnalytics
                            .logEvent("downloadStartAlreadyError", null)
                        withContext(Dispatchers.Main) {
                            // The error toast and the re-opened sheet appear only when a fragment
                            // exists and is visible.
                            if (sheet.fragment != null && sheet.fragment!!.isVisible) {
                                Toast.makeText(
                                    activity.applicationContext,
                                    activity.getString(R.string.already_downloading_error),
                                    Toast.LENGTH_SHORT
                                ).show()
                                sheet.downloadItem?.let { sheet.show(it) }
                            }
                        }
                    }
                }
                if (downloadStarted) {
                    withContext(Dispatchers.Main) {
                        // send ok toast
                        val text = activity.getString(R.string.download_started)
                        // This toast shows even when the fragment is gone. Only the dismiss
                        // depends on visibility; a sheet without a fragment (the story viewer's) closes.
                        Toast.makeText(activity.applicationContext, text, Toast.LENGTH_SHORT)
                            .show()
                        // A null fragment gives null, which is not false, so a sheet without a
                        // fragment is dismissed, as is one whose fragment is visible; only a
                        // fragment that is present but hidden keeps the sheet open.
                        if (sheet.fragment?.isVisible != false) {
                            sheet.dismiss()
                        }
                    }
                    // firebase
                    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("downloadStart", null)
                    // Quota is used only for non-premium users and only after a confirmed start,
                    // so refused or failed attempts leave downloadsUsed unchanged.
                    if (!BillingManager.isPremium) AnalyticsCounters.downloadsUsed++
                    try {
                        // Any exception while building or logging the per-type event is swallowed,
                        // so the resume below still runs.
                        val fileTypeName = "downloadStart_" + FileType
                            .fromId(appFileUpdated.typeId).typeCode
                        firebaseAnalyticWrapper.firebaseAnalytics.logEvent(fileTypeName, null)
                    } catch (e: Exception) {
                    }
                    // The sheet's itemCallback is passed along with the row that was inserted or
                    // refreshed above.
                    DownloadQueue.resume(
                        activity.applicationContext,
                        appFileUpdated, sheet.itemCallback
                    )
                }
            } catch (ex: Exception) {
                // Any exception from the database or queue work ends here. If it happens before
                // the downloadsUsed step, that counter stays unchanged, and the user sees a toast
                // only while the fragment is visible.
                ErrorLogger.log(ex)
                withContext(Dispatchers.Main) {
                    if (sheet.fragment != null && sheet.fragment!!.isVisible) {
                        Toast.makeText(
                            activity.applicationContext,
                            activity.getString(R.string.unknown_error),
                            Toast.LENGTH_SHORT
                        ).show()
                        sheet.downloadItem?.let { sheet.show(it) }
                    }
                }
            }
        }
    }
}
