/*
 * Robolectric tests of the home tab's path from a link to a saved file. A link arrives by a share
 * intent, by typing and tapping the download button, or from the clipboard on resume. The tab
 * extracts it against SiteStandIn and lists its options in a bottom sheet, and a tap on an option
 * downloads through DownloadQueue into MediaStoreStandIn. Other tests cover refused input,
 * pausing, resuming and cancelling a slow download, the quota's rewarded-ad offer, the help intro
 * and the saved login cookie. Background work is awaited with waitFor and main looper idling.
 */
package app.downloads

import adnetworks.AdNetworks
import analytics.AnalyticsCounters
import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.AppGlobals
import app.download.DownloadStatus
import app.download.queue.DownloadQueue
import app.files.AppFile
import com.google.android.material.bottomsheet.BottomSheetDialog
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import download.insta.videos.igdownloader.igstories.repost.ui.appintro.HelpIntroActivity
import media.MediaStoreStandIn
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sites.SiteStandIn
import java.time.Duration
import java.util.concurrent.CompletableFuture
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * 50,000 bytes whose values cycle from 0 to 198, so any wrong offset changes the content.
     */
    private val video = ByteArray(50_000) { (it % 199).toByte() }
    private lateinit var sites: SiteStandIn
    private lateinit var mediaStore: MediaStoreStandIn

    @Before
    fun setUp() {
        // A fresh bus: one whose main-thread post an earlier test left undelivered delivers no more, and the earlier
        // tests' screens stay subscribed to it.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // The short audio file lets a page list a music option next to the video.
        sites = SiteStandIn(mapOf("clip.mp4" to video, "music.mp3" to ByteArray(128))).start()
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        // Storage permissions are granted up front, so the screens' permission checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = sites.stop()

    /** The intro's own buttons (skip, next / done). */
    private fun buttons(activity: android.app.Activity): List<android.widget.Button> {
        val found = mutableListOf<android.widget.Button>()
        // A depth-first walk of the view tree that collects buttons in child order.
        fun walk(v: View) { if (v is android.widget.Button) found.add(v); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(activity.window.decorView)
        return found
    }

    /** The options sheet of that screen's home tab. */
    private fun sheetOf(main: FragmentActivity) = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first().dialogHelper!!.bottomSheetDialog

    /** Shares a post link into the app, or types it into the home tab, and waits for the options sheet to list its options. */
    private fun shareAndShowOptions(url: String, typed: Boolean = false): Pair<FragmentActivity, RecyclerView> {
        // A plain-text share, as another app would send a link.
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        val main = if (typed) typeLink(url) else Robolectric.buildActivity(MainActivity::class.java, share).setup().get()
        lateinit var options: RecyclerView
        waitFor {
            // this screen's own sheet: an earlier screen's shows its options again on each new download
            val sheet = sheetOf(main)
            // The sheet's list may not be inflated yet. The check then fails, and waitFor asks
            // again.
            options = sheet.findViewById(R.id.recyclerViewDownloadOptions) ?: return@waitFor false
            // A layout creates the child views that the check and the later taps need.
            options.measure(0, 0); options.layout(0, 0, 1000, 2000)
            sheet.isShowing && (options.adapter?.itemCount ?: 0) > 0 && options.childCount > 0
        }
        return Pair(main, options)
    }

    @Test
    fun sharedLinkShowsItsOptionsAndTheChosenOneDownloads() {
        val (main, options) = shareAndShowOptions("https://www.instagram.com/p/HOME1/")
        // A shared link is also put into the home tab's field.
        assertEquals("https://www.instagram.com/p/HOME1/", main.findViewById<TextView>(R.id.editTextTweetUrl)!!.text.toString())
        // Taps the download button of the first listed option.
        options.getChildAt(0).findViewById<View>(R.id.imageViewDownload)!!.performClick()
        val dao = AppDatabase.getDatabase(app).videoDao()
        // Queries off the main thread on each call, picking the downloaded row of this post's
        // page.
        val saved = { CompletableFuture.supplyAsync { dao.getFilesByStatuses(DownloadStatus.DOWNLOADED.status) }.get()
            .firstOrNull { it.pageUrl == "https://www.instagram.com/p/HOME1/" } }
        waitFor { saved() != null }
        assertEquals(video.size.toLong(), saved()!!.fileSize)
        // once the download started, the sheet shows its options again, not a spinner with nothing behind it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val sheet = sheetOf(main)
        assertTrue(sheet.isShowing && sheet.findViewById<View>(R.id.groupLoading)!!.visibility == View.GONE)
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.groupSuccess)!!.visibility)
    }

    /** Types text into the home tab's field and taps its download button. */
    private fun typeLink(text: String): FragmentActivity {
        // Each call builds a new main activity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.editTextTweetUrl)!!.text = text
        main.findViewById<View>(R.id.buttonExtractDownloadUrls)!!.performClick()
        // Idling runs the click's posted work before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /**
     * A getter, so the database is looked up on each use.
     */
    private val dao get() = AppDatabase.getDatabase(app).videoDao()
    /**
     * Runs the query off the main thread and blocks until it returns.
     */
    private fun rowsOf(status: DownloadStatus) = CompletableFuture.supplyAsync { dao.getFilesByStatuses(status.status) }.get()

    @Test
    fun aTypedLinkOfEachSiteDownloadsItsFile() {
        // a second tweet is a file and a row of its own; a pin.it short link is Pinterest's
        for (link in listOf("https://twitter.com/someone/status/55", "https://twitter.com/someone/status/56",
                "https://www.facebook.com/watch/?v=1001", "https://www.tiktok.com/@someone/video/777",
                "https://pinterest.com/pin/99/", "https://pin.it/abc")) {
            // The count before this link, so each link must add exactly one downloaded row.
            val before = rowsOf(DownloadStatus.DOWNLOADED).size
            val (_, options) = shareAndShowOptions(link, typed = true)
            // the TikTok page itself adds the music that the first source lacks
            if ("tiktok" in link) assertTrue((options.adapter as app.downloadoptions.DownloadOptionItemAdapter).items.any { it.fileType.isAudio() })
            options.getChildAt(0).findViewById<View>(R.id.imageViewDownload)!!.performClick()
            waitFor { rowsOf(DownloadStatus.DOWNLOADED).size == before + 1 }
            // The newest row by id is the one this link saved.
            val saved = rowsOf(DownloadStatus.DOWNLOADED).maxByOrNull { it.id }!!
            // The link is the assertion message, so a failure names the site.
            assertArrayEquals(link, video, mediaStore.file(saved.mediaStoreId).readBytes())
        }
    }

    @Test
    fun anEmptyFieldDoesNothingAndTextOrAnUnsupportedLinkIsRefused() {
        // Empty input shows no sheet.
        typeLink("")
        assertNull(ShadowDialog.getLatestDialog())
        typeLink("not a link")
        // Text that is not a link gets a toast and no sheet.
        assertEquals(app.getString(R.string.please_enter_valid_url), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        // A link of a site the app does not handle shows the sheet's error, and no request reaches
        // the sites.
        typeLink("https://example.com/video/1")
        waitFor { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.findViewById<View>(R.id.textViewError)?.visibility == View.VISIBLE }
        assertTrue(sites.requests.isEmpty())
    }

    @Test
    fun aRunningDownloadPausesResumesAndCancels() {
        // The media is served slowly, so a download is still running when its row is tapped.
        sites.slowMedia = true
        lateinit var home: HomeFragment
        /** Starts a slow download of the page's post and gets a tap on a button of its row, once it runs. */
        fun download(page: String): Pair<() -> AppFile?, (Int) -> Unit> {
            val (main, options) = shareAndShowOptions(page)
            // Kept for the second cancel below, which needs the home tab.
            home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()
            options.getChildAt(0).findViewById<View>(R.id.imageViewDownload)!!.performClick()
            val list = main.findViewById<RecyclerView>(R.id.recyclerViewDownloadingItems)!!
            val items = (list.adapter as app.downloadoptions.DownloadingAdapter).items
            // Finds this page's row in the adapter each time it is called. It gives null once the
            // row is removed.
            val item = { items.firstOrNull { it.pageUrl == page } }
            // Waits until bytes have arrived, so the download counts as running.
            waitFor { (item()?.downloadedSize ?: 0) > 0 }
            return Pair(item) { button ->
                list.measure(0, 0); list.layout(0, 0, 1000, 20000)
                list.findViewHolderForAdapterPosition(items.indexOf(item()))!!.itemView.findViewById<View>(button)!!.performClick()
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        val (cancelledRow, tapCancelled) = download("https://www.instagram.com/p/HOME6/")
        val cancelled = cancelledRow()!!
        tapCancelled(R.id.imageViewCancelDownload)
        // The row object itself is updated, so its status is polled directly.
        waitFor { cancelled.status == DownloadStatus.CANCELLED.status }
        // After cancelling, the item leaves the queue and the list, and its database row is
        // deleted.
        waitFor { DownloadQueue.downloadQueue.none { it.filePath == cancelled.filePath } }
        waitFor { cancelledRow() == null }
        assertNull(CompletableFuture.supplyAsync { dao.getFileByPath(cancelled.filePath) }.get())
        // a second cancel, once the item left the queue, has nothing to remove and does not crash
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions from any thread are collected until the old handler is restored in
        // finally.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            // Cancels the same item again, at position 0, and waits half a second for background
            // work to fail.
            DownloadItemActionListener(home).onCancelDownload(cancelled, 0)
            Thread.sleep(500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes)

        val (pausedRow, tap) = download("https://www.instagram.com/p/HOME5/")
        val paused = pausedRow()!!
        tap(R.id.imageViewPauseDownload)
        waitFor { paused.status == DownloadStatus.PAUSED.status }
        // Paused before the whole file arrived.
        assertTrue(paused.downloadedSize < video.size)
        // The rest is served at full speed once resumed.
        sites.slowMedia = false
        tap(R.id.imageViewResumeDownload)
        waitFor { paused.status == DownloadStatus.DOWNLOADED.status }
        // Some request carried a Range header, which shows that the resume continued from the
        // saved bytes.
        assertTrue(sites.requests.any { it.getHeader("Range") != null })
        assertArrayEquals(video, mediaStore.file(paused.mediaStoreId).readBytes())
    }

    @Test
    fun aUsedUpQuotaAsksForAnAdWhoseRewardLetsTheDownloadGoOn() {
        // Quota 2 with 2 already used, so the next download asks for an ad.
        AnalyticsCounters.downloadQuotaEnabled = true
        AnalyticsCounters.downloadQuota = 2
        AnalyticsCounters.downloadsUsed = 2
        try {
            val (main, options) = shareAndShowOptions("https://www.instagram.com/p/HOME7/")
            options.getChildAt(0).findViewById<View>(R.id.imageViewDownload)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val offer = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals(main.getString(R.string.watch_ad_and_get_download_quota, AnalyticsCounters.downloadQuotaPerRewarded),
                offer.findViewById<TextView>(R.id.textViewDescription)!!.text.toString())
            // When the ad fails, the tap shows a not-found toast and the download does not run.
            AdNetworks.failAds = true
            offer.findViewById<View>(R.id.buttonWatchAd)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(main.getString(R.string.not_found_ad_error), ShadowToast.getTextOfLatestToast())
            assertTrue(rowsOf(DownloadStatus.DOWNLOADED).none { it.pageUrl == "https://www.instagram.com/p/HOME7/" })

            AdNetworks.failAds = false
            // Once the ad is shown, its reward adds downloadQuotaPerRewarded to the quota, the
            // download goes on and the offer closes.
            offer.findViewById<View>(R.id.buttonWatchAd)!!.performClick()
            assertTrue(AdNetworks.shown.contains("ADMOB:rewarded"))
            assertEquals(2 + AnalyticsCounters.downloadQuotaPerRewarded, AnalyticsCounters.downloadQuota)
            waitFor { rowsOf(DownloadStatus.DOWNLOADED).any { it.pageUrl == "https://www.instagram.com/p/HOME7/" } }
            assertFalse(offer.isShowing)
        } finally {
            // These counters are shared, so they are put back whether or not the test passed.
            AdNetworks.failAds = false
            AnalyticsCounters.downloadQuotaEnabled = false
            AnalyticsCounters.downloadQuota = 0
            AnalyticsCounters.downloadsUsed = 0
        }
    }

    @Test
    fun howToButtonOpensTheIntroOfTheLinksSite() {
        val (main, _) = shareAndShowOptions("https://www.instagram.com/p/HOME2/")
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(R.id.buttonHowToDownload)!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(HelpIntroActivity::class.java.name, intent.component!!.className)
        // The extra names the site of the shared link.
        assertEquals("INSTAGRAM", intent.getStringExtra("type"))
        val intro = Robolectric.buildActivity(HelpIntroActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = { intro.findViewById<TextView>(R.id.textViewTutorialTitle)!!.text.toString() }
        assertEquals(intro.getString(R.string.instagram_help_tutorial_from_share_title), shown())
        // The same button steps through three slides. On the last one its text reads Done, and a
        // tap then finishes the intro.
        val next = buttons(intro).first { it.text == "Next" }
        next.performClick()
        assertEquals(intro.getString(R.string.instagram_help_tutorial_select_quality_title), shown())
        next.performClick()
        assertEquals(intro.getString(R.string.disclaimer), shown())
        assertEquals("Done", next.text)
        next.performClick()
        assertTrue(intro.isFinishing)
    }

    @Test
    fun anExtractionAfterLoginSendsTheSavedCookie() {
        // Saves a logged-in username and a cookie stored under a key built from that name.
        AppGlobals.prefs.edit().putString("insta_account_username", "me").putString("insta_account_cookie_me", "sessionid=s9").commit()
        shareAndShowOptions("https://www.instagram.com/p/HOME3/")
        // The login is removed after the extraction, so later tests run logged out.
        AppGlobals.prefs.edit().remove("insta_account_username").commit()
        // The extraction request for this post carried the saved cookie.
        assertTrue(sites.requests.any { it.requestLine.contains("HOME3") && it.getHeader("Cookie") == "sessionid=s9" })
    }

    @Test
    fun aCopiedLinkIsExtractedOnResumeAndCopiedTextIsNot() {
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Plain words on the clipboard are not extracted at start, so the sites get no request.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "just some words"))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(sites.requests.isEmpty())
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "https://www.instagram.com/p/HOME4/"))
        // Pausing and resuming makes the tab read the clipboard again. This time it holds a link,
        // so the sheet opens, the post is requested and the field shows the link.
        controller.pause().resume()
        waitFor { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true && sites.requests.any { it.requestLine.contains("HOME4") } }
        assertEquals("https://www.instagram.com/p/HOME4/", controller.get().findViewById<TextView>(R.id.editTextTweetUrl)!!.text.toString())
    }

    @Test
    fun introOfAnotherSiteShowsItsSlidesAndSkipCloses() {
        // Opened directly, for another site, with a skip button.
        val intent = Intent(app, HelpIntroActivity::class.java).putExtra("type", "TWITTER").putExtra("show_skip", true)
        val intro = Robolectric.buildActivity(HelpIntroActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Another site gets the general first slide, not the one used for INSTAGRAM links.
        assertEquals(intro.getString(R.string.help_tutorial_from_share_title), intro.findViewById<TextView>(R.id.textViewTutorialTitle)!!.text.toString())
        buttons(intro).first { it.text == "Skip" }.performClick()
        assertTrue(intro.isFinishing)
    }
}
