/*
 * Handles the actions a user picks on one item of the downloaded-files list: download again, open,
 * copy text, open its URL, show info, rename, share, delete, and move it into or out of the
 * private folder. Each handler receives the AppFile and reads everything else from the fragment:
 * its coroutine scope, fileDao, files list and adapter. Public files on Android Q and later are
 * reached through their MediaStore row (mediaStoreType plus mediaId), while private files and all
 * files before Q are reached by filePath. Handlers that change storage do the storage work first,
 * then write the record through fileDao, and only then, on the main thread, remove the item from
 * fragment.files, refresh the empty view, rebuild the native-ad slots and notify the adapter.
 */
package app.downloads

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.FileProvider
import analytics.AnalyticsCounters
import app.support.firebaseAnalyticWrapper
import app.task.DelayedTask
import app.download.EventDownloadProgress
import app.download.EventDownloadStart
import app.download.EventDownloadStatusChanged
import app.download.EventRefreshDownloadedList
import app.download.DownloadStatus
import app.download.FileCategory
import app.download.VideoSite
import app.download.queue.DownloadQueue
import app.downloadoptions.DownloadedAdapter
import app.files.AppFile
import app.media.MediaStoreUtils
import logging.ErrorLogger
import app.support.MediaScanListener
import app.AppGlobals
import download.insta.videos.igdownloader.igstories.repost.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import ui.dialogs.DialogBinding
import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat

/**
 * Holds no state of its own besides the fragment. Most handlers call requireActivity, so they
 * expect the fragment to still be attached when they run, including inside launched coroutines.
 */
class DownloadedItemsActions(val fragment: DownloadedItemsFragment) : DownloadedAdapter.ItemActionListener {

    /**
     * Runs its work in fragment.scope. For Instagram sources it first puts the stored cookie into
     * the item's JSON headers. It then enqueues the item and, when the queue accepts it, wipes the
     * old copy and resets the record. The item is removed from the visible list in every case.
     * Finally it resumes the download, or, when the queue already held the entry, restarts only a
     * queued copy that has FAILED status. The outer try only covers starting the coroutine;
     * failures inside are caught by the inner blocks or the scope.
     */
    override fun onDownloadAgain(fileEntity: AppFile, adapterPosition: Int) {
        try {
            firebaseAnalyticWrapper.logEvent("clickDownloadItemDownloadAgain")
            fragment.scope.launch {

                try {
                    // A null url is looked up as an empty string. The cookie step runs only when
                    // getCookie returns a non-empty value, and any failure here is logged without
                    // stopping the re-download.
                    if (AppGlobals.extractorHelper.getWebSourceByPath(fileEntity.url ?: "") == VideoSite.INSTAGRAM.source) {
                        val cookie = AppGlobals.getCookie()
                        if (cookie.isNotEmpty()) {
                            try {
                                // If headers is not JSON object text, the constructor throws and
                                // the headers stay unchanged. Otherwise the existing keys are kept
                                // and any earlier "Cookie" entry is replaced.
                                val jo = JSONObject(fileEntity.headers)
                                jo.put("Cookie", cookie)
                                fileEntity.headers = jo.toString()
                            } catch (e: Exception) {
                                ErrorLogger.d(e)
                            }
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.d(e)
                }

                val context = fragment.activity?.applicationContext
                // The Boolean result picks the two branches below. When it is true, the reset and
                // resume happen. When it is false, the findByPath lookup decides between
                // restarting and showing a toast.
                val added = DownloadQueue.enqueue(fileEntity, true)

                // Forwards the download callbacks to EventBus, so any subscriber can follow this
                // download without holding a reference to this class. The progress event carries
                // file.progress() rather than the progressValue argument.
                val delayedTask: DelayedTask = object : DelayedTask() {
                    override fun onStatusChanged(file: AppFile, status: DownloadStatus) {
                        EventBus.getDefault().post(EventDownloadStatusChanged(file, status))
                    }

                    override fun onProgressChanged(file: AppFile, progressValue: Int) {
                        EventBus.getDefault().post(EventDownloadProgress(file, file.progress()))
                    }

                    override fun onDownloadStarted(file: AppFile) {
                        EventBus.getDefault().post(EventDownloadStart(file))
                    }

                }


                // The old copy is removed from storage before the record is reset for a fresh
                // start: waiting status, no MediaStore id, zero retries and zero bytes. A copy that
                // is already queued keeps its file and record for its own download.
                if (added) {
                    AppGlobals.deleteFromStorage(fragment.requireActivity(), fileEntity)
                    fileEntity.status = DownloadStatus.WAITING.status
                    fileEntity.mediaId = -1
                    fileEntity.retryCount = 0
                    fileEntity.downloadedBytes = 0
                }
                // fragment.files backs the adapter, so it is changed on the main thread.
                // addNativeAds rebuilds the ad slots from the shortened list before
                // notifyDataSetChanged. The item leaves this list even when the toast below
                // reports that it is already downloading.
                withContext(Dispatchers.Main) {
                    fragment.files.remove(fileEntity)
                    fragment.updateEmptyView()
                    fragment.adapter?.addNativeAds(fragment.files, fragment.viewMode)
                    fragment.adapter?.notifyDataSetChanged()
                }

                // This runs after deleteFromStorage, so the old private path was used for the
                // deletion. The new target is the public folder joined with the file name: folder
                // "/p/Movies" and name "a.mp4" give "/p/Movies/a.mp4".
                if (fileEntity.privateState == 1) {
                    fileEntity.privateState = 0
                    fileEntity.filePath = (AnalyticsCounters.getPublicFolder(
                        fragment.activity?.applicationContext, fileEntity.mediaStoreType
                    ) + File.separator + fileEntity.fileName())
                }



                if (added) {
                    firebaseAnalyticWrapper.logEvent("downloadStart")
                    firebaseAnalyticWrapper.logEvent("downloadAgainStart")
                    // delayedTask receives the status, progress and start callbacks for this run
                    // and forwards them as events.
                    DownloadQueue.resume(
                        fragment.requireActivity().applicationContext, fileEntity, delayedTask
                    )
                } else {
                    // The queue is searched by the item's file path, with null treated as an empty
                    // string. This happens after the private-to-public change above, so it is the
                    // public path that is matched.
                    val queuedFile: AppFile? = DownloadQueue.findByPath(
                        fileEntity.filePath ?: ""
                    )
                    var displayError = true
                    // Only a queued copy in FAILED status is restarted. A missing match or any
                    // other status falls through to the error toast. The restart passes
                    // fileEntity, not queuedFile, to resume.
                    if (queuedFile != null && queuedFile.status == DownloadStatus.FAILED.status) {
                        firebaseAnalyticWrapper.logEvent("downloadStart")
                        firebaseAnalyticWrapper.logEvent("downloadAgainStart")
                        DownloadQueue.resume(
                            fragment.requireActivity().applicationContext, fileEntity, delayedTask
                        )
                        displayError = false
                    }
                    if (displayError) {
                        firebaseAnalyticWrapper.logEvent("downloadStartAlreadyError")
                        firebaseAnalyticWrapper.logEvent("downloadAgainStartAlreadyError")
                        withContext(Dispatchers.Main) {
                            // The toast is skipped when the fragment is no longer visible, for
                            // example after the user has left the screen while the coroutine ran.
                            if (fragment.isVisible) {
                                val failMessage: String = fragment.requireActivity().getString(R.string.already_downloading_error)
                                Toast.makeText(
                                    fragment.activity?.applicationContext, failMessage, Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLogger.d(e)
        }
    }

    override fun onItemClicked(fileEntity: AppFile, adapterPosition: Int) {
        // Opening is done entirely by AppGlobals.openFile, with the host activity as context.
        AppGlobals.openFile(fileEntity, fragment.requireActivity(), "")
    }

    /**
     * Puts the item's text field on the clipboard as a plain-text clip labelled "simpletext" and
     * confirms with a toast. The !! makes a missing clipboard service throw out of the click
     * handler.
     */
    override fun onCopyText(fileEntity: AppFile, adapterPosition: Int) {
        val context: Context = fragment.requireActivity()
        val text: String? = fileEntity.text
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("simpletext", text)
        clipboard!!.setPrimaryClip(clip)
        Toast.makeText(
            fragment.activity?.applicationContext, fragment.getString(R.string.copied), Toast.LENGTH_SHORT
        ).show()
        firebaseAnalyticWrapper.logEvent("downloadedItemCopyText")
    }

    /**
     * Opens the item's url with ACTION_VIEW from the application context. Because that is not an
     * activity context, FLAG_ACTIVITY_NEW_TASK is required to start the activity.
     */
    override fun onOpenInTwitter(fileEntity: AppFile, adapterPosition: Int) {
        val url: String? = fileEntity.url
        val context: Context? = fragment.requireActivity().applicationContext
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.parse(url)
        context!!.startActivity(intent)
        firebaseAnalyticWrapper.logEvent("openPageUrlInBrowser")
    }

    /**
     * Builds the info text in up to three parts separated by blank lines: the path, the resolution
     * and the size. It then shows them in a dialog whose OK button also shows the interstitial ad
     * when adLoader holds one.
     */
    override fun onShowInfo(fileEntity: AppFile, adapterPosition: Int) {
        var message = ""

        // The path of a private item is never shown. For those items the message starts directly
        // with the resolution or size part.
        if (fileEntity.privateState == 0) {
            message += "${fragment.getString(R.string.file_path)} = ${fileEntity.filePath}"
        }

        val resolution = fileEntity.resolution
        // Both branches add the same line, so only videos and images with a non-empty resolution
        // get it. Every other type skips it.
        if (!resolution.isNullOrEmpty()) {
            if (fileEntity.isVideo()) {
                val StringBuilder = StringBuilder(message)
                StringBuilder.append("\n\n ")
                    .append(fragment.getString(R.string.resolution))
                    .append(" = ")
                    .append(resolution)
                message = StringBuilder.toString()
            } else if (fileEntity.isImage()) {
                val StringBuilder = StringBuilder(message)
                StringBuilder.append("\n\n ")
                    .append(fragment.getString(R.string.resolution))
                    .append(" = ")
                    .append(resolution)
                message = StringBuilder.toString()
            }
        }

        try {
            val StringBuilder = StringBuilder(message)
            StringBuilder.append("\n\n ")
                .append(fragment.getString(R.string.file_size))
                .append(" = ")

            // Sizes below 1 MiB are shown as whole KB, truncated: 524288 gives "512KB" and 1500
            // gives "1KB". Larger sizes use "0.0#", which keeps one or two decimals: 1048576 gives
            // "1.0MB" and 2621440 gives "2.5MB".
            val fileSize: Long = fileEntity.size
            message = StringBuilder.append(if (fileSize < 1024 * 1024) {
                try {
                    (fileSize / 1024).toInt().toString() + "KB"
                } catch (e: Exception) {
                    ErrorLogger.d(e)
                    DecimalFormat("0.0#").format(fileSize.toDouble() / (1024 * 1024)) + "MB"
                }
            } else {
                DecimalFormat("0.0#").format(fileSize.toDouble() / (1024 * 1024)) + "MB"
            }).toString()
        } catch (_: Exception) {
        }

        // The fragment must be attached to an AppCompatActivity. A null activity or another
        // activity type makes this cast throw.
        val activity: AppCompatActivity = fragment.activity as AppCompatActivity
        val dialogTitle: String = fragment.getString(R.string.info)
        val context = activity.applicationContext
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(dialogTitle)
        builder.setMessage(message)
        builder.setPositiveButton(context.getString(R.string.ok)) { _, _ ->
            val interstitialAd = AnalyticsCounters.adLoader
            interstitialAd?.show(fragment.requireActivity())
        }
        builder.create().show()

        firebaseAnalyticWrapper.logEvent("showInfo")
    }

    /**
     * First checks that the file still exists. On Q and later, for non-private items, it looks up
     * the MediaStore row built from mediaStoreType and mediaId; otherwise it checks filePath on
     * disk. If the file is missing it shows a toast and stops. If it exists, it shows a dialog
     * with the name minus its extension and hands the rest to RenameFileClickListener.
     */
    override fun onRename(fileEntity: AppFile, adapterPosition: Int) {
        var fileExists = false
        // Only the holder that matches the branch below gets a value; the other keeps a null
        // element. Both are passed to the listener.
        val uri = Ref.ObjectRef<Uri?>()
        val file = Ref.ObjectRef<File?>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && fileEntity.privateState != 1) {
            uri.element = MediaStoreUtils.getContentUri(fileEntity.mediaStoreType, fileEntity.mediaId)
            val info =
                MediaStoreUtils.getMediaStoreInfo(fragment.requireActivity().applicationContext, uri.element)
            fileExists = info != null
        } else {
            file.element = File(fileEntity.filePath)
            fileExists = file.element?.exists() == true
        }

        if (!fileExists) {
            val errorMessage =  fragment.getString(R.string.file_not_exists_error)
            Toast.makeText(
                fragment.requireActivity().applicationContext,
                errorMessage,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val activity = fragment.activity as AppCompatActivity
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(fragment.getString(R.string.rename))
        val binding = DialogBinding.inflateEditTextDialog(fragment.layoutInflater)
        (binding.buttonWatchAd as AppCompatEditText).visibility = View.GONE
        val editText = binding.textView as AppCompatEditText

        val fileName = fileEntity.fileName()
        var fileExtension = ""
        // substringAfterLast returns "" when the name has no dot. For "clip.mp4" the extension is
        // "mp4" and the field shows "clip". A name without a dot is shown unchanged, because then
        // there is no "." to replace.
        try { fileExtension = fileName.substringAfterLast('.', "")
        } catch (e: Exception) { e.printStackTrace() }

        editText.setText((fileEntity.fileName()).replace(".$fileExtension", ""))

        builder.setView(binding.rootLayout as LinearLayout)

        // Both buttons share one listener, which receives the field, the extension, the item, both
        // location holders and the position. The button pressed is reported to it through the
        // click callback.
        val clickListener = RenameFileClickListener(
            editText, fragment, fileExtension, fileEntity, file, uri, adapterPosition)

        builder.setPositiveButton(fragment.getString(R.string.yes), clickListener)
        builder.setNegativeButton(fragment.getString(R.string.no), clickListener)
        val dialog = builder.create()
        // Passes the edit text to ShowKeyboardListener, which is called once the dialog is
        // showing.
        dialog.setOnShowListener(ShowKeyboardListener(editText, 0))
        dialog.show()
    }

    /**
     * Moves a private file into public storage inside fragment.scope. Before Q, the file is copied
     * into the public folder and the private copy deleted. On Q and later, a MediaStore row is
     * inserted as pending, the bytes are streamed into it, and the pending flag is cleared. Only
     * after the copy is the record marked public with the new path and saved. The item then leaves
     * this list, and a refresh event is posted.
     */
    override fun onUnlockFile(fileEntity: AppFile, adapterPosition: Int) {
        fragment.scope.launch {
            try {
                // Held in a Ref so the media-scan callback below reads the final path assigned in
                // either branch.
                val newPath = Ref.ObjectRef<String>()
                newPath.element = ""
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val folder: String =
                        AnalyticsCounters.getPublicFolder(
                            fragment.requireActivity().applicationContext, fileEntity.mediaStoreType
                        )
                    val folderFile = File(folder)
                    if (!folderFile.exists()) folderFile.mkdirs()
                    val dest = File(folderFile, fileEntity.fileName())
                    newPath.element = dest.absolutePath
                    // Overwrite is on, so a same-named file already in the public folder is
                    // replaced. The result of the private delete is ignored, and mediaId stays -1
                    // until the scan below finds a row.
                    File(fileEntity.filePath).copyTo(dest, true)
                    try {
                        File(fileEntity.filePath).delete()
                    } catch (e: Exception) {
                        ErrorLogger.d(e)
                    }
                    fileEntity.mediaId = -1
                } else {
                    val inputStream = fragment.requireActivity().contentResolver
                        .openInputStream(Uri.fromFile(File(fileEntity.filePath)))
                    var copied = false
                    if (inputStream != null) {
                        inputStream.use { `is` ->
                            val insert = MediaStoreUtils.getCollectionUri(fileEntity.mediaStoreType)
                            val relativeBaseDir: String = AnalyticsCounters.getPublicFolder(
                                fragment.requireActivity().applicationContext, fileEntity.mediaStoreType
                            )
                            newPath.element = (relativeBaseDir + File.separator + fileEntity.fileName())
                            val values = ContentValues()
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileEntity.fileName())
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeBaseDir)
                            values.put(MediaStore.MediaColumns.MIME_TYPE, fileEntity.mimeType)
                            // IS_PENDING 1 keeps the new row hidden from other apps while its
                            // bytes are written. It is set back to 0 only after a successful copy.
                            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
                            // A null collection Uri or a failed insert leaves no row, so copied
                            // stays false and the unlock aborts below.
                            val locationUri: Uri? = insert?.let {
                                fragment.requireActivity().contentResolver.insert(it, values)
                            }
                            if (locationUri != null) {
                                val itemInfo = MediaStoreUtils.getMediaStoreInfo(
                                    fragment.requireActivity().applicationContext, locationUri
                                )
                                // mediaId takes the new row's id when the row can be read back.
                                // Otherwise it keeps its previous value.
                                if (itemInfo != null) fileEntity.mediaId = itemInfo.id
                                val os = fragment.requireActivity().contentResolver
                                    .openOutputStream(locationUri, "w") as FileOutputStream?
                                if (os != null) {
                                    // copied becomes true only after the output stream has been
                                    // filled and closed. The pending flag is then cleared on the
                                    // same row.
                                    os.use { `is`.copyTo(it) }
                                    copied = true
                                    val contentResolver: ContentResolver? = fragment.requireActivity().contentResolver
                                    if (contentResolver != null) {
                                        val values1 = ContentValues()
                                        values1.put(MediaStore.MediaColumns.IS_PENDING, 0)
                                        contentResolver.update(locationUri, values1, null, null)
                                    }
                                }
                            }
                        }
                    }

                    // The private file is deleted once it was copied. Without a stream or row the
                    // unlock fails and the private file and its record stay as they were.
                    if (!copied) throw java.io.IOException("unlock: nothing copied")
                    try {
                        File(fileEntity.filePath).delete()
                    } catch (e: Exception) {
                        ErrorLogger.d(e)
                    }
                }
                // Both branches reach this point only after the copy. The record is saved before
                // the list changes, so a failure in the UI step still leaves the stored record
                // public.
                fileEntity.privateState = 0
                fileEntity.filePath = newPath.element
                fragment.fileDao.update(fileEntity)
                // Before Q, a scan registers the new file. Its callback looks up the row by path
                // and type, stores the id, and saves the record again in a new coroutine in
                // fragment.scope, because the callback runs outside the current one.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    MediaScannerConnection.scanFile(
                        fragment.requireActivity().applicationContext,
                        arrayOf(newPath.element),
                        null, MediaScanListener { uri: Uri? ->
                            try {
                                val info =
                                    MediaStoreUtils.findMediaStoreInfo(
                                        fragment.requireActivity().applicationContext,
                                        newPath.element,
                                        fileEntity.mediaStoreType
                                    )
                                if (info != null) {
                                    fileEntity.mediaId = info.id
                                }

                                fragment.scope.launch {
                                    fragment.fileDao.update(fileEntity)
                                }
                            } catch (e: Exception) {
                                ErrorLogger.d(e)
                            }
                        })
                }

                // Besides removing the item from this list, EventRefreshDownloadedList(0) is
                // posted so other subscribers reload their lists.
                withContext(Dispatchers.Main) {
                    fragment.files.remove(fileEntity)
                    fragment.updateEmptyView()
                    fragment.adapter?.addNativeAds(fragment.files, fragment.viewMode)
                    fragment.adapter?.notifyDataSetChanged()

                    val msg = fragment.getString(R.string.file_moved_to_private_folder)
                    Toast.makeText(fragment.activity?.applicationContext, msg, Toast.LENGTH_SHORT)
                        .show()

                    EventBus.getDefault().post(EventRefreshDownloadedList(0))
                }
                firebaseAnalyticWrapper.logEvent("unlock_private_success")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                firebaseAnalyticWrapper.logEvent("unlock_private_fail")
            }
        }
    }

    /**
     * Shares one file through the system chooser. The Uri comes from FileProvider with authority
     * packageName + ".provider" for every file before Q and for private files. Public files on Q
     * and later use their MediaStore content Uri, built from the collection and mediaId.
     */
    override fun onShare(fileEntity: AppFile, adapterPosition: Int) {
        try {
            var uri: Uri? = null
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                uri = FileProvider.getUriForFile(
                    fragment.requireActivity().applicationContext,
                    (fragment.requireActivity().packageName + ".provider"),
                    (File(fileEntity.filePath))
                )
            } else {
                if (fileEntity.privateState == 1) {
                    uri = FileProvider.getUriForFile(
                        fragment.requireActivity().applicationContext,
                        fragment.requireActivity().packageName + ".provider",
                        (File(fileEntity.filePath))
                    )
                } else {
                    // If getCollectionUri returns null, uri stays null and the share intent
                    // carries a null stream.
                    uri = MediaStoreUtils.getCollectionUri(
                        fileEntity.mediaStoreType
                    )?.let { ContentUris.withAppendedId(it, fileEntity.mediaId) }
                }
            }
            val share = Intent(Intent.ACTION_SEND)
            if (fileEntity.isVideo()) share.type = "video/*"
            else if (fileEntity.isImage()) share.type = "image/*"
            else if (fileEntity.mediaStoreType == FileCategory.AUDIO.fileType.typeId) share.type = "audio/*"
            else share.type = "*/*"

            share.putExtra(Intent.EXTRA_STREAM, uri)
            val chooserIntent = Intent.createChooser(share, fragment.getString(R.string.share))
            // The chooser needs its own task flag to start like this; the read grant is added
            // below only for FileProvider Uris.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The read grant is added for the FileProvider URIs: private files, and all files before Q.
            if (
                fileEntity.privateState == 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            fragment.startActivity(chooserIntent)
            firebaseAnalyticWrapper.logEvent("shareFile")
        } catch (e: Exception) {
            // Errors are logged and shown as unknown_error. An example is a path that FileProvider
            // cannot map, where getUriForFile throws IllegalArgumentException. The toast is
            // skipped when the fragment is detached.
            ErrorLogger.d(e)
            if (fragment.activity != null)
                Toast.makeText(
                    fragment.activity, fragment.getString(R.string.unknown_error), Toast.LENGTH_SHORT
                ).show()
        }
    }

    /**
     * Asks for confirmation in a dialog whose two buttons share one listener. On the positive
     * button it deletes the file from storage in fragment.scope. Only when that reports success
     * are the database record and the list item removed as well.
     */
    override fun onDelete(fileEntity: AppFile, adapterPosition: Int) {
        val activity: AppCompatActivity = fragment.activity as AppCompatActivity

        val dialogTitle : String = fragment.getString(R.string.are_you_sure)
        val message: String = fragment.getString(R.string.do_you_want_to_delete)
        val context = activity.applicationContext

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(dialogTitle)
        builder.setMessage(message)
        val dialogAction = DialogInterface.OnClickListener { dialogInterface: DialogInterface?, i: Int ->
            val interstitialAd = AnalyticsCounters.adLoader
            interstitialAd?.show(fragment.requireActivity())

            if (i == DialogInterface.BUTTON_POSITIVE) {
                fragment.scope.launch {
                    try {
                        // The DAO and list are only touched when this returns true. On false, the
                        // record and the list item both stay, and only deleteFileFail is logged.
                        val deleted = AppGlobals.deleteFromStorage(
                            fragment.requireActivity(), fileEntity
                        )
                        if (deleted) {
                            fragment.fileDao.delete(fileEntity)
                            withContext(Dispatchers.Main) {
                                fragment.files.remove(fileEntity)
                                fragment.updateEmptyView()
                                fragment.adapter?.addNativeAds(fragment.files, fragment.viewMode)
                                fragment.adapter?.notifyDataSetChanged()
                            }
                        } else {
                            firebaseAnalyticWrapper.logEvent("deleteFileFail")
                        }
                        // Logged after every attempt that does not throw, including after
                        // deleteFileFail.
                        firebaseAnalyticWrapper.logEvent("deleteFile")
                    } catch (e: Exception) {
                        firebaseAnalyticWrapper.logEvent("deleteFileException")
                        ErrorLogger.d(e)
                        withContext(Dispatchers.Main) {
                            Toast.makeText(
                                fragment.activity?.applicationContext,
                                fragment.getString(R.string.unknown_error), Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
        builder.setPositiveButton(context.getString(R.string.yes), dialogAction)
        builder.setNegativeButton(context.getString(R.string.no), dialogAction)
        builder.create().show()
    }

    /**
     * Moves a public file into the private folder for its type, inside fragment.scope. Before Q,
     * it copies the file by path, deletes the original and rescans the old path. On Q and later,
     * it copies from the MediaStore row into the private file and then deletes that row. If the
     * source is missing, it shows a toast and leaves the record alone. After a move, the record
     * becomes private with the new path and no MediaStore id.
     */
    override fun onMoveToPrivate(fileEntity: AppFile, adapterPosition: Int) {
        fragment.scope.launch {
            try {
                val privateFolder =
                    AnalyticsCounters.getPrivateFolder(
                        fragment.requireActivity().applicationContext,
                        fileEntity.mediaStoreType
                    )

                val privateFolderFile = File(privateFolder)

                // mkdirs creates any missing parent folders of the private folder as well.
                if (!privateFolderFile.exists()) {
                    privateFolderFile.mkdirs()
                }
                val dest = File(privateFolderFile, fileEntity.fileName())
                // The private path is the private folder joined with the file name, for example
                // "/q/private" and "a.jpg" give "/q/private/a.jpg".
                val privateFilePath = dest.absolutePath

                var exists = false
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val oldFile = File(fileEntity.filePath)
                    exists = oldFile.exists()
                    if (exists) {
                        // Overwrite is on, so an existing private file with the same name is
                        // replaced. The result of deleting the original is ignored.
                        oldFile.copyTo(dest, true)

                        try {
                            File(fileEntity.filePath).delete()
                        } catch (e: Exception) {
                            ErrorLogger.d(e)
                        }
                        // The old path is scanned after the delete, so the media scanner can
                        // update its entry for the removed file. The callback does nothing.
                        MediaScannerConnection
                            .scanFile(fragment.requireActivity().applicationContext,
                                arrayOf(oldFile.absolutePath),
                                null, MediaScanListener { uri: Uri? ->
                            })
                    }
                } else {
                    val imageUri =
                        MediaStoreUtils.getContentUri(fileEntity.mediaStoreType, fileEntity.mediaId)
                    // The row's existence is the test for "exists" here. The file path is not
                    // checked on Q and later.
                    val info = MediaStoreUtils.getMediaStoreInfo(
                            fragment.requireActivity().applicationContext, imageUri
                        )
                    exists = info != null
                    if (exists && imageUri != null) {
                        dest.createNewFile()
                        // The private file is written with plain file streams, because the private
                        // folder is reached by path and not through MediaStore.
                        val inputStream = fragment.requireActivity().contentResolver.openInputStream(imageUri)
                        if (inputStream != null) {
                            inputStream.use { `is` ->
                                FileOutputStream(dest).use { fos -> `is`.copyTo(fos) }
                            }
                        }
                        // Without a stream nothing was copied, so the public file stays.
                        if (inputStream == null) throw java.io.IOException("make private: nothing copied")

                        // The row is removed by its id, which on Q and later also removes the
                        // public file. This happens only after the copy above completed without
                        // throwing.
                        fragment.activity?.contentResolver?.delete(
                            imageUri, "_id = ?",
                            arrayOf(java.lang.String.valueOf(fileEntity.mediaId))
                        )
                    }
                }

                // Only a missing source reaches here. The record and list are untouched, and the
                // toast runs on the main thread because the coroutine's dispatcher is not known to
                // be main.
                if (!exists) {
                    withContext(Dispatchers.Main) {
                        val msg = fragment.getString(R.string.file_not_exists_error)
                        Toast.makeText(
                            fragment.requireActivity().applicationContext,
                            msg,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return@launch
                }

                // mediaId -1 marks the file as having no MediaStore row. onShare, onRename and
                // onUnlockFile all branch on privateState 1 to reach it by filePath instead.
                fileEntity.privateState = 1
                fileEntity.filePath = (privateFilePath)
                fileEntity.mediaId = -1
                fragment.fileDao.update(fileEntity)
                withContext(Dispatchers.Main) {
                    fragment.files.remove(fileEntity)
                    fragment.updateEmptyView()
                    fragment.adapter?.addNativeAds(fragment.files, fragment.viewMode)
                    fragment.adapter?.notifyDataSetChanged()
                    val fileMoveSuccessMsg = fragment.getString(R.string.file_moved_to_private_folder)
                    Toast.makeText(fragment.activity?.applicationContext, fileMoveSuccessMsg, Toast.LENGTH_SHORT)
                        .show()
                }
                firebaseAnalyticWrapper.logEvent("make_private_success")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                firebaseAnalyticWrapper.logEvent("make_private_fail")
            }
        }
    }
}
