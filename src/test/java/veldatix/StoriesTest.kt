package veldatix

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.AppGlobals
import app.download.DownloadStatus
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity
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
import java.time.Duration
import java.util.concurrent.CompletableFuture
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class StoriesTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var sites: SiteStandIn
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        sites = SiteStandIn(mapOf("story.jpg" to ByteArray(900) { 3 }, "story.mp4" to ByteArray(1200) { 4 })).start()
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppGlobals.prefs.edit().putString("insta_account_username", "me").putString("insta_account_cookie_me", "sessionid=s1").commit()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!.selectedItemId = R.id.navigation_stories
        waitFor { list(R.id.recyclerViewStories).adapter!!.itemCount > 0 }
    }

    @After
    fun tearDown() {
        sites.stop()
        AppGlobals.prefs.edit().remove("insta_account_username").commit()
    }

    private fun list(id: Int) = main.findViewById<RecyclerView>(id)!!

    private fun search(text: String, whileRunning: () -> Unit = {}) {
        main.findViewById<EditText>(R.id.editTextQ)!!.setText(text)
        main.findViewById<View>(R.id.imageViewSearch)!!.performClick()
        whileRunning()
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(30) }
    }

    @Test
    fun searchListsTheKnownUserAndAnEmptyOrUnknownNameNone() {
        search("")
        assertEquals(0, list(R.id.recyclerViewSearchUsersResult).adapter!!.itemCount)
        search("nobody")
        assertEquals(0, list(R.id.recyclerViewSearchUsersResult).adapter!!.itemCount)
        search("standin")
        assertEquals(1, list(R.id.recyclerViewSearchUsersResult).adapter!!.itemCount)
        // fewer results: the shown list changes only on the main thread, where it is redrawn
        search("nobody") {
            Thread.sleep(500)
            assertEquals(1, list(R.id.recyclerViewSearchUsersResult).adapter!!.itemCount)
        }
        assertEquals(0, list(R.id.recyclerViewSearchUsersResult).adapter!!.itemCount)
    }

    @Test
    fun aUsersStoriesOpenInTheViewerWhichMovesOnAndDownloads() {
        val row = list(R.id.recyclerViewStories).also { it.measure(0, 0); it.layout(0, 0, 1000, 300) }.getChildAt(0)
        row.performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(InstaStoryViewActivity::class.java.name, intent.component!!.className)
        assertEquals(2, InstaStoryViewActivity.storyItems.size)

        val viewer = Robolectric.buildActivity(InstaStoryViewActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("7001", viewer.itemJsonObj!!.getString("pk"))
        assertEquals(View.VISIBLE, viewer.binding.imageView.visibility)
        viewer.binding.viewNext.performClick()
        assertEquals("7002", viewer.itemJsonObj!!.getString("pk"))
        assertEquals(View.VISIBLE, viewer.binding.videoView.visibility)

        viewer.binding.buttonDownload.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        val options = sheet.findViewById<RecyclerView>(R.id.recyclerViewDownloadOptions)!!
        options.measure(0, 0); options.layout(0, 0, 1000, 2000)
        options.getChildAt(0).findViewById<View>(R.id.imageViewDownload)!!.performClick()
        val dao = AppDatabase.getDatabase(app).videoDao()
        val saved = { CompletableFuture.supplyAsync { dao.getFilesByStatuses(DownloadStatus.DOWNLOADED.status) }.get()
            .firstOrNull { it.pageUrl == "https://www.instagram.com/stories/standin_user/7002/" } }
        waitFor { saved() != null }
        assertEquals(1200L, saved()!!.fileSize)
        // the sheet closed and the story goes on to its end
        assertFalse(sheet.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(viewer.isFinishing)
    }
}
