/*
 * Lets the user paste or type a page link, turns it into download options, and lists the download
 * queue. A link arrives from the clipboard on resume, from EventBus events or from the extract
 * button, and each path sets url before calling extractDownloadUrls. That method runs a chain of
 * checks, may offer a companion app instead, and then runs site extractors on an IO coroutine
 * before handing the resulting DownloadData to the AdManager dialog on the main thread. Download
 * callbacks go the other way: DownloadEventForwarder, handed to AdManager, reposts them as
 * EventBus events, and the subscribers here refresh the shared items list. Registration in
 * onAttach and removal in onDetach mean the subscribers fire only while the fragment is attached.
 */
package app.downloads

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.login_webviews.LoginFacebookWebViewActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.login_webviews.LoginInstagramWebViewActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.Collections
import app.billing.BillingManager
import app.download.DownloadData
import app.download.DownloadSite
import app.download.EventDownloadProgress
import app.download.EventDownloadStart
import app.download.EventDownloadStatusChanged
import app.download.AutoStartDownloadEvent
import app.download.PremiumPurchasedEvent
import app.download.EventSetUrlAndExtract
import app.download.AutoPastedUrlEvent
import app.download.UrlItem
import app.download.WebSource
import app.download.VideoSite
import app.download.DownloadStatus
import app.downloadoptions.DownloadingAdapter
import app.downloadoptions.FamilyAppsHorizontalAdapter
import app.fragments.FragmentBinding
import app.fragments.UserItemBinding
import app.download.queue.DownloadQueue
import app.AppGlobals
import app.files.AppFile
import app.support.firebaseAnalyticWrapper
import app.task.DelayedTask
import logging.ErrorLogger
import analytics.AnalyticsCounters
import ads.AdManager
import extractors.TiktokExtractor

class HomeFragment : Fragment() {

    /**
     * Last clipboard text that pasteFromClipboard accepted. Comparing against it stops the same
     * clipboard contents from starting an extraction again on every resume.
     */
    private var pastedUrl: String? = null
    /**
     * The link that extractDownloadUrls works on. It is not read back from the text field, so
     * callers must set it before asking for an extraction.
     */
    var url: String? = null
    /**
     * Link of the latest extraction that got past all checks. It lets a repeated forced request
     * spot a job already running for the same link, and it is compared with downloadResult.pageUrl
     * to reuse a finished result.
     */
    private var lastUrl = ""

    lateinit var binding: FragmentBinding
    var itemsAdapter: DownloadingAdapter? = null

    /**
     * Starts as an empty result so that reset and the size checks have an object to work on. Each
     * extractor's output replaces it, and that output may be null.
     */
    var downloadResult: DownloadData? = DownloadData("", "", "", "", 0, null, ArrayList())

    /**
     * The extraction coroutine that is running now, if any. A forced request for a different link
     * cancels it.
     */
    private var extractJob: Job? = null

    /**
     * IO-dispatcher scope for extractions and queue reloads. It is not bound to the fragment
     * lifecycle, so a launched job ends only when it finishes or is cancelled.
     */
    val scope = CoroutineScope(Dispatchers.IO)
    private val mainScope = CoroutineScope(Dispatchers.Main)

    /**
     * Synchronized because ReloadRunnable runs on the IO scope while event handlers remove rows on
     * the main thread. The same list instance goes to DownloadingAdapter, so changes appear after
     * notifyDataSetChanged.
     */
    @JvmField val items = Collections.synchronizedList(ArrayList<AppFile>())

    val downloadEventForwarder = DownloadEventForwarder()

    /**
     * Copy of the link field's text that outlives the view. onResume writes it back into a
     * recreated field.
     */
    private var currentText = ""
    private val urlTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            currentText = binding.editTextTweetUrl.text.toString()
        }
    }

    /**
     * Shows the loading dialog and the dialog of download options. It is created in onCreate and,
     * if it is null, again inside extractDownloadUrls.
     */
    var dialogHelper: AdManager? = null

    private var loginLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Registering here, before the view exists, means handlers that touch binding must first check
     * isVisible or rely on onViewCreated having run.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The result code is ignored. After the login web view closes, extraction is forced again
        // for the current url so that a newly stored cookie gets used.
        loginLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
        ) {
            extractDownloadUrls(true)
        }
        dialogHelper = AdManager(requireActivity(), this, downloadEventForwarder)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = layoutInflater.inflate(R.layout.fragment_download, null, false)
        return FragmentBinding.bind(view).also { binding = it }.root
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgress(event: EventDownloadProgress) {
        activity?.runOnUiThread { itemsAdapter?.notifyDataSetChanged() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStart(event: EventDownloadStart) {
        // A non-forced call returns at once if a job is running. Otherwise, for the same link with
        // a cached result, it reaches the cache branch and reopens the options dialog without a
        // remote fetch.
        activity?.runOnUiThread { extractDownloadUrls(false) }
        // The home tab lists the queue again, with the new download on top.
        scope.launch { ReloadRunnable(this@HomeFragment, 0).run() }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadStatusChanged(event: EventDownloadStatusChanged) {
        activity?.runOnUiThread {
            // A cancelled download has left the queue, so its row leaves the list.
            if (event.downloadStatusEnum == DownloadStatus.CANCELLED) items.removeAll { it.id == event.fileEntity.id }
            itemsAdapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAutoStartDownload(event: AutoStartDownloadEvent) {
        pasteFromClipboard()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventEventPremiumBought(event: PremiumPurchasedEvent) {
        try {
            // The event can arrive while the view is hidden or not created. The try catches
            // binding access before onViewCreated has assigned it.
            if (!isVisible) return
            if (BillingManager.isPremium) {
                binding.mrecContainer.visibility = View.GONE
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateLastAutoPastedUrl(event: AutoPastedUrlEvent) {
        throw NullPointerException()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the private-folder entry while this tab is shown. The menu must contain that id,
        // because the result is used without a null check.
        val securityFolder = menu.findItem(R.id.navigation_private_folder)
        securityFolder.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Responds only to request code 222. An empty grantResults, as when the request is
        // interrupted, counts as a denial.
        if (requestCode == 222) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, getString(R.string.please_allow_file_write_permission_for_download), Toast.LENGTH_LONG).show()
            } else {
                // A grant does not retry the download, so the user is asked to tap again.
                Toast.makeText(context, getString(R.string.please_click_download_button_again), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Puts back text from before the view was recreated. The clipboard check right after may
        // still replace it with a newly copied link.
        if (currentText.isNotEmpty()) {
            binding.editTextTweetUrl.setText(currentText)
        }
        pasteFromClipboard()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetUrlAndExtract(urlEvent: EventSetUrlAndExtract) {
        // url is set even while the view is hidden. Because extraction is forced, a job for
        // another link is cancelled, while a job already running for this same link only brings
        // the loading dialog back.
        url = urlEvent.url
        if (isVisible) binding.editTextTweetUrl.setText(url)
        extractDownloadUrls(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the host activity is MainActivity; the cast throws otherwise.
        val actionBar = (requireActivity() as MainActivity).supportActionBar
        actionBar?.hide()

        val layoutManager = LinearLayoutManager(activity?.applicationContext)
        binding.recyclerViewDownloadingItems.layoutManager = layoutManager
        val itemAnimator = DefaultItemAnimator()
        // Turns off change animations so that the frequent notifyDataSetChanged calls from
        // progress events redraw rows without a crossfade.
        itemAnimator.supportsChangeAnimations = false
        binding.recyclerViewDownloadingItems.itemAnimator = itemAnimator
        // items outlives the view, so it is rebuilt from the queue each time the view is created.
        items.clear()
        items.addAll(DownloadQueue.downloadQueue)
        itemsAdapter = DownloadingAdapter(requireActivity() as AppCompatActivity, items, DownloadItemActionListener(this))
        binding.recyclerViewDownloadingItems.adapter = itemsAdapter
        binding.buttonExtractDownloadUrls.setOnClickListener(HomeClickListener(this, 0))
        try {
            // Removing first keeps the single watcher instance from being registered twice on the
            // same field.
            binding.editTextTweetUrl.removeTextChangedListener(urlTextWatcher)
        } catch (ignored: Exception) {
        }

        binding.editTextTweetUrl.addTextChangedListener(urlTextWatcher)
        // Returning true consumes every IME action, so Enter or Done neither starts extraction nor
        // moves focus.
        binding.editTextTweetUrl.setOnEditorActionListener { _: TextView?, _: Int, _: KeyEvent? -> true }
        binding.imageViewPaste.setOnClickListener { pasteFromClipboard() }
        binding.buttonPaste.setOnClickListener { pasteFromClipboard() }
        try {
            setupFamilyApps()
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }

        if (BillingManager.isPremium) {
            binding.recyclerFamilyApps.visibility = View.GONE
        }
        AnalyticsCounters.refreshBanner(requireActivity() as AppCompatActivity, true)
        if (!AnalyticsCounters.adsEnabled) {
            binding.mrecContainer.setVisibility(View.GONE);
        }

        try {
            activity?.let {
                AnalyticsCounters.loadBannerAd(it, binding.mrecContainer, "large")
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        val activity = requireActivity() as MainActivity
        // Updates the activity's count of active downloads from the queue.
        activity.updateActiveDownloads(DownloadQueue.countActive())
    }

    /**
     * Fills the horizontal strip with remotely configured apps whose show_in_main is true. It
     * returns without setting an adapter when the feature is off, the array is null or empty, or
     * the user is premium. Entries without the flag are left out.
     */
    private fun setupFamilyApps() {
        if (!AnalyticsCounters.showFamilyAppsInMain || AnalyticsCounters.familyApps == null || AnalyticsCounters.familyApps?.length() == 0) return
        if (BillingManager.isPremium) {
            return
        }

        val layoutManager = LinearLayoutManager(activity?.applicationContext, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerFamilyApps.layoutManager = layoutManager
        val familyAppsData = ArrayList<JSONObject>()
        for (i in 0 until AnalyticsCounters.familyApps!!.length()) {

            val appObj = AnalyticsCounters.familyApps!!.getJSONObject(i)
            if (appObj.optBoolean("show_in_main", false)) {
                familyAppsData.add(appObj)
            }
        }

        binding.recyclerFamilyApps.adapter = FamilyAppsHorizontalAdapter(requireActivity() as AppCompatActivity, familyAppsData, object : FamilyAppsHorizontalAdapter.FamilyAppsHorizontalClickListener {
            override fun onItemClick(appObj: JSONObject, position: Int) {

                val bundle = Bundle()
                // Spaces are stripped from short_name for the analytics parameter. getString
                // throws JSONException if a key is missing, and that would escape this click
                // handler.
                bundle.putString("app_name", appObj.getString("short_name").replace(" ", ""))
                firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickFamilyAppInMain", bundle)
                val a = requireActivity() as AppCompatActivity
                val packageName: String = appObj.getString("package_name")
                // market links need a store app. If no activity handles one, startActivity throws
                // and the store's web page is opened instead.
                try {
                    a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (e: Exception) {
                    a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }

            }

        })
    }

    private fun pasteFromClipboard() {
        val activity = requireActivity()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var s = ""
        if (clipboard.hasPrimaryClip()) {
            s = clipboard.primaryClip?.getItemAt(0)?.text.toString()
        }
        if (s.isNotEmpty() && (URLUtil.isHttpUrl(s) || URLUtil.isHttpsUrl(s)) && pastedUrl != s) {
            val urlUri = Uri.parse(s)
            // YouTube hosts are dropped here without a dialog and without updating pastedUrl, so
            // they are checked again on each call.
            if (urlUri != null && (urlUri.host?.contains("youtube.com") == true || urlUri.host?.contains("youtu.be") == true)) {
                return
            }

            pastedUrl = s
            // pastedUrl is updated even when url already holds this link, so that link is not
            // extracted again.
            if (url != s) {
                url = s
                extractDownloadUrls(false)
                if (isVisible) {
                    binding.editTextTweetUrl.setText(s)
                }
            }
        }
    }

    /**
     * Gates run in this order: a running job, connectivity, empty link, scheme, YouTube,
     * companion-app offer, cached result, and only then a remote extraction. Any gate that stops
     * the flow returns early. forceReload decides whether a running job is replaced or left alone.
     */
    internal fun extractDownloadUrls(forceReload: Boolean) {

        // Snapshot of url, so later changes to the field do not affect this run. The coroutine
        // captures it as pageUrl.
        val editTextTweetUrl = url
        // true while a previous extraction is still running
        val checkJob = !(extractJob?.isCompleted ?: true) && (extractJob?.isActive ?: false)
        val sameUrl = lastUrl == editTextTweetUrl
        // Trace: forced while a job runs for the same link reshows the loading dialog and leaves
        // the job running. Forced with a different link cancels the old job. Non-forced while any
        // job runs is ignored.
        if (forceReload) {
            if (checkJob && sameUrl) {
                dialogHelper?.showLoadingDialog()
                firebaseAnalyticWrapper.firebaseAnalytics.logEvent("performExtractDownloadUrlsSameUrl", null)

                return
            }
            extractJob?.cancel()
        } else {
            if (checkJob) return
        }
        val applicationContext = requireActivity().applicationContext
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, a toast is shown and the method returns before the link is even
        // validated.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected
        if (!isConnected) {
            val noInternetMessage: String = getString(R.string.network_connection_error)
            Toast.makeText(activity?.applicationContext, noInternetMessage, Toast.LENGTH_LONG).show()
            return
        }
        // A null or empty link returns silently, with no toast.
        if (editTextTweetUrl.isNullOrEmpty()) {
            return
        }
        if (!URLUtil.isHttpUrl(editTextTweetUrl) && !URLUtil.isHttpsUrl(editTextTweetUrl)) {
            val urlPleaseEnterValid: String = getString(R.string.please_enter_valid_url)
            Toast.makeText(context, urlPleaseEnterValid, Toast.LENGTH_SHORT).show()
            return
        }

        val extractor = AppGlobals.extractorHelper
        // YouTube links get an explanatory dialog and no extraction.
        if (extractor.isYoutubeUrl(editTextTweetUrl)) {

            firebaseAnalyticWrapper.firebaseAnalytics.logEvent("downloadFragmentExtractYoutubeError", null)

            val activity = requireActivity() as AppCompatActivity
            val title = getString(R.string.youtube_dont_allow_dialog_title)
            val message = getString(R.string.youtube_dont_allow_message)
            AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(activity.applicationContext.getString(R.string.ok)) { _, _ -> }
                    .show()
            return
        }
        // websource comes from the link's path and source from the whole link. Both stay null if
        // the lookup throws, because the error is only logged.
        var source: WebSource? = null

        var websource: WebSource? = null
        try {
            websource = extractor.getWebSourceByPath(editTextTweetUrl)
            source = extractor.findWebSource(editTextTweetUrl)
            // The analytics event fires only for links from a source other than the current one.
            if (source != null && source != AnalyticsCounters.currentSource) {
                val eventName = "supportedSourceApp_" + source.baseUrl
                firebaseAnalyticWrapper.firebaseAnalytics.logEvent(eventName, null)
            }

        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        // For a link from another known source, if remote config names an app with a non-empty
        // package_name, a dialog offering that app replaces extraction. A missing JSON key throws,
        // is logged, and lets normal extraction continue.
        if (source != AnalyticsCounters.currentSource && source != null) {
            try {
                // Matches on baseUrl. An unmatched source gives null and goes straight on to
                // extraction.
                val sourceObj = when (source.baseUrl) {
                    DownloadSite.INSTAGRAM.source.baseUrl -> AnalyticsCounters.instagramDownloaderAppInfos
                    DownloadSite.INSTAGRAM_STORY.source.baseUrl -> AnalyticsCounters.storyDownloaderAppInfos
                    DownloadSite.PINTEREST.source.baseUrl -> AnalyticsCounters.pinterestDownloaderAppInfos
                    DownloadSite.TWITTER.source.baseUrl -> AnalyticsCounters.twitterDownloaderAppInfos
                    DownloadSite.TIKTOK.source.baseUrl -> AnalyticsCounters.tiktokDownloaderAppInfos
                    DownloadSite.FACEBOOK.source.baseUrl -> AnalyticsCounters.facebookDownloaderAppInfos
                    DownloadSite.ALL_DOWNLOADER.source.baseUrl -> AnalyticsCounters.allDownloaderAppInfos
                    else   -> null
                }

                if (sourceObj != null) {

                    val packageName = sourceObj.getString("package_name")
                    if (packageName.isNotEmpty()) {

                        // Closes any loading dialog left from an earlier run before showing the
                        // offer.
                        dialogHelper?.dismiss()

                        val userItem = UserItemBinding.inflate(LayoutInflater.from(activity))
                        userItem.title.text = sourceObj.getString("app_name")
                        if (sourceObj.getString("icon_url").isNotEmpty()) {
                            userItem.icon.visibility = View.VISIBLE
                            Glide.with(requireActivity().applicationContext)
                                    .load(sourceObj.getString("icon_url"))
                                    .into(userItem.icon)
                        } else {
                            userItem.icon.visibility = View.GONE
                        }
                        val alert = AlertDialog.Builder(requireActivity())
                                .setView(userItem.root)
                                .create()

                        userItem.button.setOnClickListener {
                            AnalyticsCounters.openApp(this@HomeFragment, sourceObj)
                        }
                        userItem.close.setOnClickListener {
                            alert.dismiss()
                        }
                        alert.show()
                        return

                    }
                }

            } catch (e: Exception) {
                ErrorLogger.log(e)
            }
        }
        if (dialogHelper == null) {
            dialogHelper = AdManager(requireActivity(), this, downloadEventForwarder)
        }
        dialogHelper?.showLoadingDialog()
        // lastUrl is set before the cache check. A forced request for this link while the job
        // below runs therefore takes the same-url branch.
        lastUrl = editTextTweetUrl
        // Cache hit: same page and at least one option. Example: a second tap on a link that
        // already succeeded reshows its options with no network call.
        if (lastUrl == downloadResult?.pageUrl && (downloadResult?.downloadOptions?.size ?: 0) > 0
        ) {
            downloadResult?.let { dialogHelper?.show(it) }
            firebaseAnalyticWrapper.firebaseAnalytics.logEvent("extractDownloadOptionsSameUrl", null)
            return
        }

        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("extractDownloadOptionsFromRemote", null)


        extractJob = scope.launch {
            var needLogin = false
            val pageUrl = editTextTweetUrl
            val itemWebSource = websource

            try {
                downloadResult?.reset()
                // The result is split on commas into extractor codes, and they are tried in that
                // order.
                var sourceStr = AnalyticsCounters.resolveSourceUrl(pageUrl)

                // Falls back when no order is configured or the link is not supported but its path
                // matched a site. Only when the current source is ALL_DOWNLOADER, or an Instagram
                // source meets a Facebook link, does the order become the configured base url for
                // that site, or else that site's own extractor code.
                if (itemWebSource != null && (sourceStr.isNullOrEmpty() || !AppGlobals.extractorHelper.isSupportedUrl(pageUrl))) {
                    val extractor = AppGlobals.extractorHelper.getSiteExtractor(itemWebSource.code)
                    val secondary = AnalyticsCounters.resolveBaseUrl(itemWebSource.code)

                    if (   AnalyticsCounters.currentSource == DownloadSite.ALL_DOWNLOADER.source
                        || (AnalyticsCounters.currentSource in listOf(DownloadSite.INSTAGRAM.source, DownloadSite.INSTAGRAM_STORY.source) && itemWebSource == VideoSite.FACEBOOK.source)) {
                        if (secondary.isEmpty()) {
                            if (extractor != null) sourceStr = extractor.site.code
                        } else {
                            sourceStr = secondary
                        }
                    }

                }

                // With no order, no extractor runs and the reset result is what the dialog
                // receives.
                if (sourceStr.isNullOrEmpty()) {

                    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("nullExtractSourceOrderError", null)
                } else {
                    // A single UrlItem is shared across the loop, so a cookie attached for one
                    // extractor stays for the next.
                    var urlItem = UrlItem(pageUrl)
                    val sources = sourceStr.split(",");
                    // The first extractor returning at least one option wins. A login-required
                    // result from an Instagram or Facebook fallback stops the loop. Any other
                    // failure is logged and the next code is tried. Example: "a,b" where a returns
                    // nothing logs extractFail_a, then b with two options ends the loop.
                    for (s in sources) {
                        val extractor = AppGlobals.extractorHelper.getSiteExtractor(s)
                        if (extractor == null) {

                            firebaseAnalyticWrapper.firebaseAnalytics.logEvent("nullExtractorError", null)
                            continue
                        }
                        // Attaches the cookie stored for the saved account of the extractor's
                        // fallback site. The cookie is looked up by the stored username and
                        // skipped when no username is saved.
                        if (extractor.fallbackSite.code == VideoSite.INSTAGRAM.source.code) {
                            val username = AppGlobals.prefs.getString("insta_account_username", null)
                            if (username != null) {
                                val cookie = AppGlobals.prefs.getString("insta_account_cookie_$username", "")
                                if (cookie != null) {
                                    urlItem.cookie = cookie
                                }
                            }
                        } else if (extractor.fallbackSite.code == VideoSite.FACEBOOK.source.code) {
                            val username = AppGlobals.prefs.getString("facebook_account_username", null)
                            if (username != null) {
                                val cookie = AppGlobals.prefs.getString("facebook_account_cookie_$username", "")
                                if (cookie != null) {
                                    urlItem.cookie = cookie
                                }
                            }
                        }
                        // Blocking call on the IO thread. ensureActive right after it keeps a
                        // cancelled run from replacing downloadResult.
                        val data = extractor.extract(urlItem, false)
                        ensureActive()
                        downloadResult = data

                        if (data != null && (data.downloadOptions?.size ?: 0) > 0) {
                            // TikTok pages handled by another extractor get a second pass when no audio option was found
                            if (itemWebSource == VideoSite.TIKTOK.source && extractor.site != VideoSite.TIKTOK.source) {
                                // Counts audio options in the result already found.
                                val audioCount = downloadResult?.downloadOptions?.count { it.fileType.isAudio() } ?: 0
                                if (audioCount < 1) {
                                    val tiktokData = TiktokExtractor().extract(urlItem, false)
                                    ensureActive()
                                    if (tiktokData != null && tiktokData.downloadOptions.size > 0) {
                                        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("tiktokCustomExtractSuccess", null)
                                        downloadResult?.mergeFrom(tiktokData, true)
                                    } else {
                                        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("tiktokCustomExtractFail", null)
                                    }
                                }
                            }
                            // Records which site's fallback produced the result before the loop
                            // ends.
                            dialogHelper?.adHelper = extractor.fallbackSite
                            firebaseAnalyticWrapper.firebaseAnalytics.logEvent("extractSuc_" + extractor.site.code, null)
                            break
                        }
                        // Only Instagram and Facebook fallbacks can ask for login, and once one
                        // does, later extractors are not tried.
                        if (extractor.fallbackSite.code in listOf(VideoSite.INSTAGRAM.source.code, VideoSite.FACEBOOK.source.code)) {
                            if (downloadResult?.needLogin == true) {
                                needLogin = true
                                break
                            }
                        }
                        val bundle = Bundle()
                        bundle.putString("item_url", urlItem.pageUrl)
                        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("extractFail_" + extractor.site.code, bundle)
                    }
                }
                // Last cancellation check before any UI is touched.
                ensureActive()
                withContext(Dispatchers.Main) {
                    if (needLogin) {

                        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("extractDownloadOptionsNeedLogin", null)

                        val canLoginSource = listOf(VideoSite.INSTAGRAM.source.baseUrl, VideoSite.FACEBOOK.source.baseUrl)
                        // The login dialog appears only when the link's own source is Instagram or
                        // Facebook. Otherwise the result, possibly empty, goes to the options
                        // dialog.
                        if (canLoginSource.contains(itemWebSource?.baseUrl)) {
                            dialogHelper?.dismiss()
                            var title: String = getString(R.string.login_instagram);
                            var message = getString(R.string.login_instagram_popup_info);
                            if (itemWebSource == VideoSite.FACEBOOK.source) {
                                title = getString(R.string.login_facebook);
                                message = getString(R.string.login_facebook_popup_info);
                            }

                            val activity = requireActivity() as AppCompatActivity
                            val yes = getString(R.string.login) ?: activity.applicationContext.getString(R.string.yes)
                            val no = getString(R.string.cancel) ?: activity.applicationContext.getString(R.string.no)
                            // The positive button opens the matching login web view through
                            // loginLauncher, whose callback forces a new extraction. The negative
                            // button only logs.
                            val loginClickListener = DialogInterface.OnClickListener { _, i ->
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    if (loginLauncher != null) {
                                        if (itemWebSource == VideoSite.INSTAGRAM.source) {
                                            loginLauncher!!.launch(Intent(requireActivity() as MainActivity, LoginInstagramWebViewActivity::class.java))
                                            firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickOkOpenInstaLoginWebView", null)
                                        } else if (itemWebSource == VideoSite.FACEBOOK.source) {
                                            loginLauncher!!.launch(Intent(requireActivity() as MainActivity, LoginFacebookWebViewActivity::class.java))
                                            firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickOkOpenFacebookLoginWebView", null)
                                        }
                                    }
                                } else {
                                    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickCancelOpenInstaLoginWebView", null)
                                }
                            }
                            AlertDialog.Builder(activity)
                                    .setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(yes, loginClickListener)
                                    .setNegativeButton(no, loginClickListener)
                                    .show()
                        } else downloadResult?.let { dialogHelper?.show(it) }
                    } else downloadResult?.let { dialogHelper?.show(it) }
                }
                // Success is logged when at least one option was found, and failure otherwise.
                if (downloadResult != null && (downloadResult!!.downloadOptions!!.size) >= 1) {
                    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("extractDownloadOptionsSuccess", null)
                } else {
                    val bundle = Bundle()
                    bundle.putString("item_url", pageUrl)
                    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("extractDownloadOptionsFail", bundle)
                }
            } catch (e: CancellationException) {
                ErrorLogger.log(e)
                firebaseAnalyticWrapper.firebaseAnalytics.logEvent("extractDOCancellationException", null)
            } catch (e: Exception) {
                ErrorLogger.log(e)
                val bundle = Bundle()
                bundle.putString("item_url", pageUrl)
                firebaseAnalyticWrapper.firebaseAnalytics.logEvent("extractDownloadOptionsException", bundle)
            }
        }
    }

    /**
     * Turns DelayedTask download callbacks into EventBus posts, so whoever drives downloads needs
     * no reference to a fragment instance. The subscribers above receive these posts on the main
     * thread.
     */
    class DownloadEventForwarder : DelayedTask() {
        override fun onStatusChanged(fileEntity: AppFile, status: DownloadStatus) {
            EventBus.getDefault().post(EventDownloadStatusChanged(fileEntity, status))
        }

        override fun onProgressChanged(fileEntity: AppFile, progress: Int) {
            EventBus.getDefault().post(EventDownloadProgress(fileEntity, fileEntity.progress))
        }

        override fun onDownloadStarted(fileEntity: AppFile) {
            EventBus.getDefault().post(EventDownloadStart(fileEntity))
        }
    }

    companion object {

        const val NO_FLAGS = 0
    }
}
