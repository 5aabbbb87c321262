/*
 * Robolectric tests of the downloaded tab. setUp downloads one video and one photo through
 * DownloadQueue from SiteStandIn into MediaStoreStandIn, opens MainActivity on the downloaded tab
 * and idles until the list loads. Tests find rows through the DownloadedAdapter's items and call
 * DownloadedItemsActions directly, for open, share, copy, rename, delete and move to private. They
 * then check the dao rows, the media store and the list. Database calls go through io() off the
 * main thread. saved holds each row a test adds, so tearDown can delete them.
 */
package app.downloads

import adnetworks.AdNetworks
import analytics.AnalyticsCounters
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.AppGlobals
import app.support.reviewManagerOf
import app.download.DownloadStatus
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import app.download.FileCategory
import app.download.queue.DownloadQueue
import app.files.AppFile
import app.media.MediaStoreUtils
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.PlayVideoActivity
import kotlinx.coroutines.runBlocking
import media.MediaStoreStandIn
import org.junit.After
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
import sites.SiteStandIn
import java.io.File
import java.time.Duration
import java.util.Date
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class DownloadedListTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao = AppDatabase.getDatabase(app).videoDao()
    private lateinit var sites: SiteStandIn
    private lateinit var mediaStore: MediaStoreStandIn
    private lateinit var main: MainActivity
    private val saved = mutableListOf<AppFile>()

    @Before
    fun setUp() {
        // The photo's bytes are all 2, which is how the move-to-private test recognises its copy.
        sites = SiteStandIn(mapOf("clip.mp4" to ByteArray(3000) { 1 }, "photo.jpg" to ByteArray(2000) { 2 })).start()
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        // one video of 5 s and one photo, downloaded as the queue does: the post's caption is the title, durations in ms
        for ((name, type) in listOf("clip.mp4" to FileCategory.VIDEO, "photo.jpg" to FileCategory.IMAGE)) saved.add(io {
            val file = AppFile(0L, "guid", "caption of $name", "", "Download/$name", 0L, 0L, type.fileType.typeId,
                if (type == FileCategory.VIDEO) "video/mp4" else "image/jpeg", DownloadStatus.WAITING.status, Date(), 0,
                "https://www.instagram.com/p/LIST/", "INSTAGRAM", sites.mediaUrl(name), "", 5000, requestHeaders = "{}")
            file.id = dao.insert(file)
            DownloadQueue.enqueue(file, false)
            // No task is passed, so no status callbacks are collected here.
            runBlocking { DownloadQueue.resume(app, file, null) }
            dao.getFileByPath(file.filePath!!)!!
        })
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Selecting the menu item is what opens the downloaded tab.
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.navigation_downloaded
        idle()
    }

    @After
    fun tearDown() {
        sites.stop()
        // Only rows in saved are removed. Files left in the media store go with the provider
        // registered by the next setUp.
        io { saved.forEach { dao.delete(it) } }
    }

    /**
     * Runs the work on the common pool and blocks until it finishes. A failure is rethrown wrapped
     * by get().
     */
    private fun <T> io(work: () -> T): T = CompletableFuture.supplyAsync(work).get()

    /**
     * Twenty rounds of 100 ms looper time, with a 20 ms real sleep after each. Background threads
     * get time to finish, and their main-thread posts run in the next round: about 2 s of looper
     * time and at least 400 ms of wall time.
     */
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

    /**
     * The position of the file in the shown list, matched by id, or -1 if it is not listed.
     */
    private fun row(file: AppFile): Int {
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewItems)!!
        return (list.adapter as app.downloadoptions.DownloadedAdapter).items.indexOfFirst { it.id == file.id }
    }

    /** The list's own copy of a saved file, as a tap hands it to the actions. */
    private fun listed(file: AppFile): AppFile = (main.findViewById<RecyclerView>(R.id.recyclerViewItems)!!.adapter as app.downloadoptions.DownloadedAdapter).items[row(file)]

    /**
     * A new DownloadedItemsActions on each read, bound to the first downloaded-tab fragment of the
     * current main.
     */
    private val actions get() = DownloadedItemsActions(main.supportFragmentManager.fragments.filterIsInstance<DownloadedItemsFragment>().first())

    @Test
    fun nativeAdRowsSitWhereTheSettingsPutThem() {
        // Three more downloaded rows, so the list is long enough for a second ad slot.
        io { repeat(3) {
            dao.insert(AppFile(0L, "guid", "extra $it", "", "Download/extra$it.mp4", 10L, 10L, FileCategory.VIDEO.fileType.typeId,
                "video/mp4", DownloadStatus.DOWNLOADED.status, Date(), 0, "https://www.instagram.com/p/EXTRA/", "INSTAGRAM", "", ""))
            saved.add(dao.getFileByPath("Download/extra$it.mp4")!!)
        } }
        AnalyticsCounters.adPlatforms = """[{"name":"ADMOB"}]"""
        AnalyticsCounters.initAds(app)
        AnalyticsCounters.firstNativeAdIndex = 1
        AnalyticsCounters.nativeAdFrequency = 3
        try {
            // A new activity, so the list is built with the ad settings above.
            main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.navigation_downloaded
            idle()
            val list = main.findViewById<RecyclerView>(R.id.recyclerViewItems)!!
            val items = (list.adapter as app.downloadoptions.DownloadedAdapter).items
            // the first at its index, then one after every third file, each shifted by the rows before it
            assertEquals(listOf(1, 4), items.indices.filter { items[it].title == "__nativead__" }.take(2))
            // A layout binds the rows, so a native ad row requests its ad.
            list.measure(0, 0); list.layout(0, 0, 1000, 5000)
            assertTrue(AdNetworks.shown.contains("ADMOB:native_small"))
        } finally {
            // Puts back an empty platform list and the values 2 and 6, because these settings are
            // shared with later tests.
            AnalyticsCounters.adPlatforms = ""
            AnalyticsCounters.initAds(app)
            AnalyticsCounters.firstNativeAdIndex = 2
            AnalyticsCounters.nativeAdFrequency = 6
        }
    }

    @Test
    fun aLaterVisitAsksForAReviewOnceAndSavesTheDate() {
        // The app gets a FakeReviewManager, so the review flow completes in the test.
        reviewManagerOf = { FakeReviewManager(it) }
        // Marks this as a later visit. The finally block sets it back to 0.
        AppGlobals.visitCount = 1
        try {
            main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.navigation_downloaded
            idle()
            assertTrue(main.isRateDialogShown)
            // Only a stored date after 0 is checked. It is the one date the test expects saved.
            val shown = AppGlobals.prefs.getLong("last_inapp_review_showed_date", 0)
            assertTrue(shown > 0)
        } finally {
            reviewManagerOf = { ReviewManagerFactory.create(it) }
            AppGlobals.visitCount = 0
        }
    }

    @Test
    fun savedFilesAreListedAndOpen() {
        assertTrue(row(saved[0]) >= 0 && row(saved[1]) >= 0)
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewItems)!!
        // A layout creates the view holders that findViewHolderForAdapterPosition returns.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        assertEquals("0:05", list.findViewHolderForAdapterPosition(row(saved[0]))!!.itemView.findViewById<TextView>(R.id.textViewDuration)!!.text.toString())
        // A video opens PlayVideoActivity. A photo is opened with ACTION_VIEW and its jpeg MIME
        // type.
        actions.onItemClicked(saved[0], row(saved[0]))
        assertEquals(PlayVideoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        actions.onItemClicked(saved[1], row(saved[1]))
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("image/jpeg", view.type)
    }

    @Test
    fun shareSendsTheContentUriAndCopyTextPutsTheCaption() {
        actions.onShare(saved[1], row(saved[1]))
        // Share starts a chooser. The share intent it wraps is read from EXTRA_INTENT.
        val chooser = shadowOf(main).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
        actions.onCopyText(saved[1], row(saved[1]))
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Copy text puts the row's title, which is the post's caption.
        assertEquals("caption of photo.jpg", clip.getItemAt(0).text.toString())
    }

    @Test
    fun renameChangesTheFileAndItsRowAndRefusesAnEmptyName() {
        // An empty name is refused, so the row keeps its old path and file name.
        actions.onRename(saved[0], row(saved[0]))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val field = dialog.findViewById<EditText>(R.id.editTextLarge)!!
        field.setText("")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("clip.mp4", io { dao.getFileByPath("Download/clip.mp4") }!!.fileName)
        actions.onRename(saved[0], row(saved[0]))
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        // The name is typed without an extension, and ".mp4" is added to the file name and path.
        again.findViewById<EditText>(R.id.editTextLarge)!!.setText("renamed")
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(io { dao.getFileByPath("Download/clip.mp4") })
        assertEquals("renamed.mp4", io { dao.getFileByPath("Download/renamed.mp4") }!!.fileName)
        // The old object still holds the old path, so it is read again.
        saved[0] = io { dao.getFileByPath("Download/renamed.mp4") }!!
        // a name with a space keeps its extension, in the field and in the next name
        fun rename(name: String): String {
            // Uses the list's copy, so the dialog is filled from what the list holds after earlier
            // renames.
            actions.onRename(listed(saved[0]), row(saved[0]))
            val field = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<EditText>(R.id.editTextLarge)!!
            val shown = field.text.toString()
            field.setText(name)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            saved[0] = io { dao.getFileByPath("Download/$name.mp4") }!!
            return shown
        }
        rename("my clip")
        // After "my clip", the field shows that name without ".mp4".
        assertEquals("my clip", rename("final"))
        assertEquals("final.mp4", saved[0].fileName)
    }

    @Test
    fun aReloadChangesTheShownListOnTheMainThread() {
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<DownloadedItemsFragment>().first()
        // The count before the new row is added.
        val shown = fragment.files.size
        io { dao.insert(AppFile(0L, "guid", "later", "", "Download/later.mp4", 10L, 10L, FileCategory.VIDEO.fileType.typeId,
            "video/mp4", DownloadStatus.DOWNLOADED.status, Date(), 0, "https://www.instagram.com/p/LATER/", "INSTAGRAM", "", "")) }
        saved.add(io { dao.getFileByPath("Download/later.mp4")!! })
        // Starts a reload that finds the new row.
        fragment.loadFiles(true)
        // while the main thread is busy, the list that the adapter shows stays as it was
        Thread.sleep(500)
        assertEquals(shown, fragment.files.size)
        idle()
        // Idling delivers the post, and the list gains the one new row.
        assertEquals(shown + 1, fragment.files.size)
    }

    @Test
    fun deleteRemovesTheFileAndItsRow() {
        // The list's copy is used, as a tap would hand it over.
        val photo = listed(saved[1])
        actions.onDelete(photo, row(photo))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(io { dao.getFileByPath(photo.filePath!!) })
        // The media store entry is gone as well as the database row.
        assertNull(MediaStoreUtils.getMediaStoreInfo(app, MediaStoreUtils.getContentUri(photo.typeId, photo.mediaStoreId)))
        assertEquals(-1, row(photo))
    }

    @Test
    fun moveToPrivateTakesTheFileOutOfTheList() {
        // The list's copy, with its media store id, is handed to the action.
        val photo = listed(saved[1])
        actions.onMoveToPrivate(photo, row(photo))
        idle()
        val moved = io { dao.getFilesByStatusAndPrivate(DownloadStatus.DOWNLOADED.status, 1) }.first { it.id == photo.id }
        // The private copy is a plain file at the row's new path, holding the photo's bytes.
        assertTrue(File(moved.filePath!!).readBytes().all { it == 2.toByte() })
        assertEquals(-1, row(photo))
        // The row now counts as private, and no non-private row has its id.
        assertFalse(io { dao.getFilesByStatusAndPrivate(DownloadStatus.DOWNLOADED.status, 0) }.any { it.id == photo.id })
    }
}
