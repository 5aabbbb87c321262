/*
 * Shows one Instagram user's profile picture and lets the user view or download a larger version
 * of it. Both buttons ask InstagramExtractor2 for the profile's photo options on an IO coroutine,
 * sending the saved account cookie. The result is kept in profileData, so later taps reuse its
 * last option without fetching again. A download finds or creates an AppFile row for the target
 * path through fileDao, enqueues it in DownloadQueue and resumes it with a listener that forwards
 * progress to EventBus. When the extractor reports that login is needed, a dialog opens a login
 * web view through one of two launchers registered in onViewCreated.
 */
package veldatix

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.ortiz.touchview.TouchImageView
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import download.insta.videos.igdownloader.igstories.repost.ui.activities.login_webviews.LoginInstagramWebViewActivity
import java.io.File
import java.net.URLConnection
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef
import org.greenrobot.eventbus.EventBus
import app.support.firebaseAnalyticWrapper
import app.billing.BillingManager
import app.AppGlobals
import app.files.FileDao
import app.databinding.FragmentInstaHdProfilePhotoBinding
import app.download.DownloadData
import app.download.DownloadOption
import app.download.DownloadStatus
import app.download.EventDownloadProgress
import app.download.EventDownloadStart
import app.download.EventDownloadStatusChanged
import app.download.FileType
import app.download.UrlItem
import app.download.VideoSite
import app.download.queue.DownloadQueue
import app.downloads.DismissDialogClickListener
import extractors.InstagramExtractor2
import app.files.AppFile
import logging.ErrorLogger
import app.premium.BuyPremiumClickListener
import app.purchase.PurchaseResultRunnable
import analytics.AnalyticsCounters
import app.task.DelayedTask
import callbacks.LoginResultCallback
import app.ui.listeners.AdClickHandler

class InstaHdProfilePhotoFragment : Fragment {
    lateinit var binding: FragmentInstaHdProfilePhotoBinding
    /**
     * Starts with no download options, so the first tap on either button always runs an
     * extraction. Each extraction replaces this value, even when it comes back without options.
     * From then on, both view and download use downloadOptions.last().
     */
    var profileData: DownloadData = DownloadData("", "", "", "", 0, null, ArrayList())
    /**
     * Holds the callback most recently passed to showBuyPremiumDialog.
     */
    var pendingCallback: () -> Unit = {}
    /**
     * Forms the profile URL and is passed with !! to the extractor. When it is null, the failure
     * happens inside the coroutine and ends in showUnknownError.
     */
    var username: String? = null
    /**
     * Loaded with a placeholder as the first picture in onViewCreated, before any extraction.
     */
    var imageUrl: String? = null
    /**
     * Tracks the current extraction: each new extraction cancels the previous one, and onDestroy
     * cancels it. The cached-option launch in downloadHdProfilePhoto is not stored here.
     */
    var downloadJob: Job? = null
    /**
     * Network and database work runs here; every UI change switches back with
     * withContext(Dispatchers.Main).
     */
    val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Assigned in onViewCreated, so a download started before then fails in the catch block of
     * downloadHdProfilePhotoByDownloadOption.
     */
    lateinit var fileDao: FileDao
    var downloader = InstagramExtractor2()
    /**
     * Both launchers stay null until onViewCreated. A login dialog answered before then launches
     * nothing, because of the safe calls.
     */
    var viewLoginLauncher: ActivityResultLauncher<Intent>? = null
    var downloadLoginLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Passed to DownloadQueue.resume for every download started from this screen.
     */
    var fileListener: DelayedTask = FileStatusListener()

    /**
     * Leaves username and imageUrl null.
     */
    constructor() : super()

    constructor(
        username: String?,
        imageUrl: String?
    ) : super() {
        this.username = username
        this.imageUrl = imageUrl
    }

    /**
     * Handles both buttons of the login dialog. Only the positive button opens the login web view,
     * using the launcher that launcherKey picks. Any other button only logs a cancel, and an
     * unknown key launches nothing.
     */
    class LoginDialogClickListener(
        private val launcherKey: String,
        private val fragment: InstaHdProfilePhotoFragment
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickOkOpenInstaLoginWebView", null)
                if (launcherKey == "resultLauncherForLoginDownloadHdPhoto") {
                    fragment.downloadLoginLauncher?.launch(
                        Intent(
                            fragment.activity,
                            LoginInstagramWebViewActivity::class.java
                        ), null
                    )
                } else if (launcherKey == "resultLauncherForLoginViewHdPhoto") {
                    fragment.viewLoginLauncher?.launch(
                        Intent(
                            fragment.activity,
                            LoginInstagramWebViewActivity::class.java
                        ), null
                    )
                }
            } else {
                firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickCancelOpenInstaLoginWebView", null)
            }
        }

    }


    /**
     * Turns DownloadQueue callbacks into EventBus events, so any subscriber can follow the
     * download without holding this fragment.
     */
    class FileStatusListener : DelayedTask() {
        override fun onStatusChanged(appFile: AppFile, status: DownloadStatus) {
            EventBus.getDefault().post(EventDownloadStatusChanged(appFile, status))
        }

        override fun onProgressChanged(appFile: AppFile, progress: Int) {
            EventBus.getDefault().post(EventDownloadProgress(appFile, appFile.progress))
        }

        override fun onDownloadStarted(fileEntity: AppFile) {
            EventBus.getDefault().post(EventDownloadStart(fileEntity))
        }
    }


    /**
     * Downloads the large photo. It reuses the cached option if there is one; otherwise it first
     * extracts the options, shows the picture, then starts the download.
     */
    fun downloadHdProfilePhoto() {
        binding.progressBar.visibility = View.VISIBLE
        // Cached path: the download coroutine is launched and the spinner is hidden at once,
        // before the enqueue has run.
        if (profileData.downloadOptions.size > 0) {
            scope.launch {
                downloadHdProfilePhotoByDownloadOption(profileData.downloadOptions.last())
            }
            binding.progressBar.visibility = View.GONE
            return
        }
        // Only one extraction runs at a time, so a repeated tap drops the earlier request.
        downloadJob?.cancel(null)
        downloadJob = scope.launch {
            try {
                val downloader = downloader
                // For username "abc" the URL is the Instagram base URL followed by "/abc". The
                // cookie is "" when no account is saved.
                val inputData = UrlItem(
                    VideoSite.INSTAGRAM.source.baseUrl + "/" + this@InstaHdProfilePhotoFragment.username,
                    getAccountCookie()
                )
                profileData =
                    downloader.extractProfilePhotosDownloadUrls(inputData,
                        this@InstaHdProfilePhotoFragment.username!!
                    )
                // Stops here if the job was cancelled during extraction. profileData has already
                // been replaced, but nothing is shown or downloaded.
                ensureActive()

                // The login dialog does not stop the flow. If options came back anyway, the
                // picture is still shown and downloaded.
                if (profileData.needLogin) {
                    withContext(Dispatchers.Main) {
                        showLoginDialog("resultLauncherForLoginDownloadHdPhoto")
                    }
                }
                if (profileData.downloadOptions.size > 0) {
                    val downloadOption = profileData.downloadOptions.last()
                    withContext(Dispatchers.Main) {
                        // The application context is used so Glide's request is not bound to the
                        // activity.
                        Glide.with(requireActivity().applicationContext)
                            .load(downloadOption.downloadUrl)
                            .into(binding.imageViewProfilePhoto)
                    }
                    // Called from the IO coroutine. The function switches to Main itself for each
                    // toast.
                    downloadHdProfilePhotoByDownloadOption(downloadOption)
                }
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                withContext(Dispatchers.Main) { showUnknownError() }
            }
        }
    }

    /** Ends a failed extraction or download: the spinner stops and the user is told, while the screen is shown. */
    private fun showUnknownError() {
        if (isVisible) {
            Toast.makeText(activity?.applicationContext, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
            binding.progressBar.visibility = View.GONE
        }
    }

    /**
     * Starts one download. It builds the target path, creates or refreshes the matching AppFile
     * row, enqueues it and resumes it. Every failure is logged and shown as the unknown-error
     * toast.
     */
    suspend fun downloadHdProfilePhotoByDownloadOption(downloadOption: DownloadOption) {
        try {
            val context = requireActivity().applicationContext
            val fileName = AppGlobals.buildFileName(
                context,
                profileData,
                downloadOption,
                VideoSite.INSTAGRAM.source
            )
            // The path is the public folder for the file type, a separator, the built name and the
            // extension. For example, folder "/x", name "a" and extension "jpg" give "/x/a.jpg".
            var path =
                AnalyticsCounters.getPublicFolder(
                    activity?.applicationContext,
                    downloadOption.fileType.typeId
                ) + File.separator + "${fileName}.${downloadOption.fileExt}"
            var title = profileData.title
            if (title.isNullOrEmpty()) {
                title = fileName
            }
            // The path is the lookup key, so downloading the same photo again reuses and resets
            // its existing row instead of adding a second one.
            var fileEntity = fileDao.getFileByPath(path)
            if (fileEntity == null) {
                fileEntity = AppFile(
                    0L,
                    UUID.randomUUID().toString(),
                    title,
                    "",
                    path,
                    0L,
                    0L,
                    downloadOption.fileType.typeId,
                    try {
                        // guessContentTypeFromName returns null for an unknown extension; that
                        // case and any exception store "".
                        URLConnection.guessContentTypeFromName(path) ?: ""
                    } catch (ex: Exception) {
                        ""
                    },
                    DownloadStatus.WAITING.status,
                    Date(),
                    0,
                    profileData.pageUrl,
                    VideoSite.INSTAGRAM.source.code,
                    downloadOption.downloadUrl,
                    downloadOption.imageUrl,
                    0,
                    downloadOption.resolution,
                    requestHeaders = downloadOption.requestHeaders.toString()
                )
                // The id returned by insert is kept on the entity, so the queue and later updates
                // point at the new row.
                fileEntity.id = fileDao.insert(fileEntity)
            } else {
                // An existing row is reset to WAITING and refreshed on the in-memory entity that
                // is then handed to the queue.
                fileEntity.status = DownloadStatus.WAITING.status
                fileEntity.mimeType = try {
                    URLConnection.guessContentTypeFromName(path) ?: ""
                } catch (ex: Exception) {
                    ""
                }
                fileEntity.date = Date()
                fileEntity.pageUrl = profileData.pageUrl
                fileEntity.downloadUrl = downloadOption.downloadUrl
                fileEntity.imageUrl = profileData.imageUrl
                fileEntity.duration = profileData.duration
                fileEntity.resolution = downloadOption.resolution
            }

            val context2 = activity?.applicationContext
            // enqueue returns false when the file is not accepted. A queued entry with the same
            // path whose status is FAILED still counts as accepted, so the failed download is
            // resumed quietly. Any other refusal shows the "already downloading" toast and stops.
            var s = DownloadQueue.enqueue(fileEntity, true)
            if (!s) {
                val file1 = DownloadQueue.findByPath(path)
                var showMsg = true
                if (file1 != null && file1.status == DownloadStatus.FAILED.status) {
                    showMsg = false
                    s = true
                }
                if (showMsg) {
                    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("downloadStartAlreadyError", null)
                    // The isVisible check skips the toast when the fragment is no longer on
                    // screen.
                    withContext(Dispatchers.Main) { if (isVisible) {
                        val text2 = getString(R.string.already_downloading_error)
                        val activity2 = activity
                        Toast.makeText(
                            activity2?.applicationContext,
                            text2,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } }
                }
            }
            if (!s) {
                return
            }
            // requireActivity throws once the fragment is detached; the outer catch turns that
            // into a logged error.
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    requireActivity().getApplicationContext(),
                    requireActivity().getString(R.string.download_started),
                    Toast.LENGTH_SHORT
                ).show()
            }
            firebaseAnalyticWrapper.firebaseAnalytics.logEvent("downloadStart", null)
            // FileType.fromId or the analytics call may throw; the error is ignored so that the
            // download still resumes.
            try {
                firebaseAnalyticWrapper.firebaseAnalytics.logEvent(
                    "downloadStart_" + FileType.fromId(
                        fileEntity.typeId
                    ).typeName, null
                )
            } catch (ignore: Exception) {
            }
            DownloadQueue.resume(
                requireActivity().applicationContext,
                fileEntity,
                fileListener
            )
        } catch (e: Exception) {
            ErrorLogger.logError(e)
            withContext(Dispatchers.Main) { showUnknownError() }
        }
    }

    /**
     * Reads the saved account name, then that account's cookie under
     * "insta_account_cookie_<name>". For example, name "abc" reads key "insta_account_cookie_abc".
     * It returns "" when either value is missing.
     */
    fun getAccountCookie(): String {
        val instaAccountName: String? =
            AppGlobals.prefs.getString(
                "insta_account_username",
                null
            )
        return if (instaAccountName != null) {
            AppGlobals.prefs.getString(
                "insta_account_cookie_$instaAccountName",
                ""
            ) ?: ""
        } else {
            ""
        }
    }

    /**
     * result is the launcher key that LoginDialogClickListener matches. The callers reach this on
     * the main thread through withContext(Dispatchers.Main), as showing a dialog needs.
     */
    fun showLoginDialog(result: String) {
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("storiesShowInstaLoginDialog_HDPHOTO", null)
        val activity = (requireActivity() as AppCompatActivity?)!!
        val title = getString(R.string.login_instagram)
        val message = getString(R.string.login_instagram_popup_info)
        val positiveButton: String? = getString(R.string.login)
        val negativeButton: String? = getString(R.string.cancel)
        val appContext = activity.applicationContext
        val okClickListener: DialogInterface.OnClickListener =
            LoginDialogClickListener(
                result,
                this
            )
        val positiveStr = positiveButton ?: appContext.getString(R.string.yes)
        val negativeStr = negativeButton ?: appContext.getString(R.string.no)
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveStr, okClickListener)
            .setNegativeButton(negativeStr, okClickListener)
        val create = builder.create()
        create.show()
    }

    /**
     * Builds the premium prompt from a custom layout. Its click listeners get dialogRef before the
     * dialog exists, and the dialog is stored in it just before show, so they can dismiss it
     * later.
     */
    fun showBuyPremiumDialog(isAdBonus: Boolean, callback: () -> Unit) {
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("showBuyPremiumDialog", null)
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("showBuyPremiumDGByInstaProfilePhoto", null)
        val dialogRef = ObjectRef<Dialog?>()
        pendingCallback = callback
        val myLayout = LayoutInflater.from(getActivity()).inflate(
            R.layout.dialog_view_buy_premium_warn,
            null,
            false
        )
        val buttonBuyPremium = myLayout.findViewById<AppCompatButton>(R.id.buttonBuyPremium)
            ?: throw missingViewError(myLayout, R.id.buttonBuyPremium)
        val buttonWatchAd = myLayout.findViewById<AppCompatButton>(R.id.buttonWatchAd)
            ?: throw missingViewError(myLayout, R.id.buttonWatchAd)
        val buttonNo = myLayout.findViewById<AppCompatTextView>(R.id.textViewButtonNo)
            ?: throw missingViewError(myLayout, R.id.textViewButtonNo)
        val textViewDescription = myLayout.findViewById<AppCompatTextView>(R.id.textViewDescription)
            ?: throw missingViewError(myLayout, R.id.textViewDescription)
        val textViewOR = myLayout.findViewById<AppCompatTextView>(R.id.textViewOR)
            ?: throw missingViewError(myLayout, R.id.textViewOR)
        val layout = myLayout as ConstraintLayout
        // isAdBonus decides whether the watch-ad button, the "or" divider and the matching message
        // are shown.
        if (isAdBonus) {
            textViewDescription.text =
                getString(R.string.buy_premium_or_watch_rewarded_warn_message)
            buttonWatchAd.visibility = View.VISIBLE
            textViewOR.visibility = View.VISIBLE
        } else {
            textViewDescription.text = getString(R.string.buy_premium_warn_message)
            buttonWatchAd.visibility = View.GONE
            textViewOR.visibility = View.GONE
        }
        // The watch-ad handler also receives callback.
        buttonWatchAd.setOnClickListener(AdClickHandler(this, dialogRef, callback))
        buttonBuyPremium.setOnClickListener(BuyPremiumClickListener(this, dialogRef, 3))
        buttonNo.setOnClickListener(DismissDialogClickListener(dialogRef, 1))
        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(layout)
        val title = getString(R.string.buy_premium)
        builder.setTitle(title)
        val alertDialog = builder.create()
        dialogRef.element =
            alertDialog
        alertDialog.show()
    }

    /**
     * The exception message carries the full resource name of the missing id, which points
     * straight to the faulty layout.
     */
    private fun missingViewError(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))


    /**
     * Replaces the global BillingManager.purchaseUpdateListener with one tied to this fragment, so
     * the fragment created last receives purchase results.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BillingManager.purchaseUpdateListener =
            { billingResult: BillingResult, purchases: List<Purchase?>? ->
                val title = ObjectRef<String>()
                title.element = getString(R.string.buy_premium_error_title)
                val message = ObjectRef<String>()
                message.element = getString(R.string.buy_premium_error_message)
                val success = BooleanRef()
                var showMsg = true
                val responseCode = billingResult.responseCode
                if (responseCode == 0 && purchases != null) {
                    success.element = true
                    title.element = getString(R.string.buy_premium_success_title)
                    message.element = getString(R.string.buy_premium_success_message)
                } else if (responseCode == 7) {
                    title.element = getString(R.string.buy_premium_error_title)
                    message.element = getString(R.string.buy_premium_error_already_owned_message)
                } else if (responseCode == 1) {
                    showMsg = false
                }
                if (showMsg) {
                    // The result dialog is posted to the main looper; the ref boxes carry the
                    // chosen title, message and success flag into the runnable.
                    Handler(Looper.getMainLooper())
                        .post(PurchaseResultRunnable(this, title, message, success, 3))
                }
            }
    }

    /**
     * Inflates the layout without a parent and builds the binding by hand. Any missing view throws
     * at once with its resource name.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutInflater = layoutInflater
        val view = layoutInflater.inflate(R.layout.fragment_insta_hd_profile_photo, null, false)
        val buttonDownloadHdProfilePhoto =
            view.findViewById<AppCompatButton>(R.id.buttonDownloadHdProfilePhoto)
                ?: throw missingViewError(view, R.id.buttonDownloadHdProfilePhoto)
        val buttonLoginInstagram =
            view.findViewById<AppCompatButton>(R.id.buttonLoginInstagram)
                ?: throw missingViewError(view, R.id.buttonLoginInstagram)
        val buttonViewHdProfilePhoto =
            view.findViewById<AppCompatButton>(R.id.buttonViewHdProfilePhoto)
                ?: throw missingViewError(view, R.id.buttonViewHdProfilePhoto)
        val imageViewProfilePhoto =
            view.findViewById<TouchImageView>(R.id.imageViewProfilePhoto)
                ?: throw missingViewError(view, R.id.imageViewProfilePhoto)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
            ?: throw missingViewError(view, R.id.progressBar)
        binding =
            FragmentInstaHdProfilePhotoBinding(
                view as ConstraintLayout,
                buttonDownloadHdProfilePhoto,
                buttonLoginInstagram,
                buttonViewHdProfilePhoto,
                imageViewProfilePhoto,
                progressBar,
            )
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels only the extraction job; the cached-option launch is not tracked by it.
        downloadJob?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each launcher gets its own LoginResultCallback tag: 0 for the view flow and 1 for the
        // download flow. This matches the keys in LoginDialogClickListener.
        viewLoginLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                LoginResultCallback(this, 0)
            )
        downloadLoginLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                LoginResultCallback(this, 1)
            )
        // Must come before any download, since downloadHdProfilePhotoByDownloadOption reads and
        // writes rows through fileDao.
        fileDao = AppDatabase.getDatabase(activity?.applicationContext).videoDao()
        binding.progressBar.visibility = View.GONE
        binding.buttonLoginInstagram.visibility = View.GONE
        // The photo passed in is shown at first; viewing or downloading later replaces it with the
        // extracted option.
        Glide.with(requireActivity().applicationContext)
            .load(imageUrl)
            .placeholder(R.drawable.ic_thumbnail_placeholder)
            .into(binding.imageViewProfilePhoto)
        // Listener tag 0 is bound to the view button and 1 to the download button.
        binding.buttonViewHdProfilePhoto.setOnClickListener(DownloadClickListener(this, 0))
        binding.buttonDownloadHdProfilePhoto.setOnClickListener(DownloadClickListener(this, 1))
    }

    /**
     * Shows the large photo without saving it. It uses the cached last option if one exists;
     * otherwise it extracts the options and updates the UI in a single Main block.
     */
    fun viewHdProfilePhoto() {
        if (profileData.downloadOptions.size > 0) {
            Glide.with(requireActivity().applicationContext)
                .load(profileData.downloadOptions.last().downloadUrl)
                .into(binding.imageViewProfilePhoto)
            return
        }
        binding.progressBar.visibility = View.VISIBLE
        downloadJob?.cancel(null)
        downloadJob = scope.launch {
            try {
                profileData = downloader.extractProfilePhotosDownloadUrls(UrlItem(VideoSite.INSTAGRAM.source.baseUrl + "/" + username, getAccountCookie()), username!!)
                // A cancelled job stops here; the replaced profileData is kept, but the UI is left
                // unchanged.
                ensureActive()
                withContext(Dispatchers.Main) {
                    // The login dialog and the picture can both appear when login is flagged but
                    // options were still returned.
                    if (profileData.needLogin) {
                        showLoginDialog("resultLauncherForLoginViewHdPhoto")
                    }
                    if (profileData.downloadOptions.size > 0) {
                        Glide.with(requireActivity().applicationContext)
                            .load(profileData.downloadOptions.last().downloadUrl)
                            .into(binding.imageViewProfilePhoto)
                    }
                    binding.progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                withContext(Dispatchers.Main) { showUnknownError() }
            }
        }
    }
}
