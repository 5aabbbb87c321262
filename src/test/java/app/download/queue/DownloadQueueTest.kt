/*
 * Robolectric tests of DownloadQueue saving one file. download() inserts a WAITING AppFile row
 * through the dao, enqueues it, runs DownloadQueue.resume on one background thread and reads the
 * row back by path. SiteStandIn serves the file over HTTP, MediaStoreStandIn is registered as the
 * "media" provider and gives the saved bytes back as a file, and statuses collects each status the
 * DelayedTask is told of. Tests compare bytes, row fields, finishedCount and the last analytics
 * event.
 */
package app.download.queue

import android.content.ContentUris
import android.content.ContentValues
import android.provider.MediaStore
import app.download.DownloadStatus
import app.download.FileCategory
import app.files.AppFile
import app.task.DelayedTask
import com.google.firebase.analytics.FirebaseAnalytics
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import kotlinx.coroutines.runBlocking
import media.MediaStoreStandIn
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sites.SiteStandIn
import java.util.Date
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DownloadQueueTest {
    /**
     * Byte values cycle from 0 to 250, so a shifted or repeated range changes the content. For
     * example, the byte at offset 40,000 is 40000 % 251 = 91.
     */
    private val video = ByteArray(100_000) { (it % 251).toByte() }
    private lateinit var sites: SiteStandIn
    private lateinit var mediaStore: MediaStoreStandIn
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A single worker keeps database work and the blocking resume off the test thread and runs the
     * downloads one at a time.
     */
    private val io = Executors.newSingleThreadExecutor()
    private val statuses = mutableListOf<DownloadStatus>()

    @Before
    fun setUp() {
        sites = SiteStandIn(mapOf("clip.mp4" to video)).start()
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
    }

    @After
    fun tearDown() {
        sites.stop()
        io.shutdown()
    }

    /** Queues a file row as the options sheet does and runs the download as the queue does. */
    private fun download(url: String, before: (AppFile) -> Unit = {}): AppFile = io.submit<AppFile> {
        // For example, a URL ending in "/clip.mp4" gives the path "Download/Video/clip.mp4", which
        // is also the key used to read the row back.
        val path = "Download/Video/" + url.substringAfterLast('/')
        val dao = AppDatabase.getDatabase(context).videoDao()
        val file = AppFile(0L, "guid", "clip", "", path, 0L, 0L,
            FileCategory.VIDEO.fileType.typeId, "video/mp4", DownloadStatus.WAITING.status, Date(), 0,
            "https://www.instagram.com/p/ABC/", "INSTAGRAM", url, "", requestHeaders = "{}")
        // Lets a test change the row before insert, for example to make it a paused partial
        // download.
        before(file)
        file.id = dao.insert(file)
        DownloadQueue.enqueue(file, false)
        runBlocking {
            DownloadQueue.resume(context, file, object : DelayedTask() {
                override fun onStatusChanged(fileEntity: AppFile, status: DownloadStatus) { statuses.add(status) }
            })
        }
        // The status and sizes written by the queue are read from the database. `!!` fails the
        // test if the row is gone, and get() rethrows any failure from the worker.
        dao.getFileByPath(path)!!
    }.get()

    @Test
    fun downloadSavesTheFileIntoTheMediaStoreAndKeepsItsRow() {
        // The counter is shared across tests, so only the increase is checked.
        val finished = DownloadQueue.finishedCount
        val saved = download(sites.mediaUrl("clip.mp4"))
        assertEquals(listOf(DownloadStatus.DOWNLOADED), statuses)
        assertEquals(DownloadStatus.DOWNLOADED.status, saved.status)
        assertEquals(video.size.toLong(), saved.fileSize)
        assertArrayEquals(video, mediaStore.file(saved.mediaStoreId).readBytes())
        assertEquals(finished + 1, DownloadQueue.finishedCount)
        assertEquals("downloadFinishSuccess", FirebaseAnalytics.getInstance(context).events.last())
    }

    @Test
    fun resumeFromAServerThatIgnoresTheRangeSkipsTheBytesAlreadySaved() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Every request gets the whole body, whatever Range it asks for.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(video))
        }
        server.start()
        // A media row that already holds the first 40,000 bytes, as a paused download would leave
        // it.
        val id = ContentUris.parseId(mediaStore.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues()))
        mediaStore.file(id).writeBytes(video.copyOf(40_000))
        val saved = download(server.url("/resumed.mp4").toString()) {
            it.status = DownloadStatus.PAUSED.status
            it.mediaStoreId = id
            it.downloadedSize = 40_000
        }
        server.shutdown()
        // The first recorded request asks for everything from byte 40,000 on.
        assertEquals("bytes=40000-", server.takeRequest().getHeader("Range"))
        assertEquals(DownloadStatus.DOWNLOADED.status, saved.status)
        // The file matches only if the queue dropped the first 40,000 bytes of the full response.
        // Appending the whole response would give 140,000 bytes.
        assertArrayEquals(video, mediaStore.file(id).readBytes())
    }

    @Test
    fun failedDownloadIsMarkedFailedAndReported() {
        // A name that the sites were not given.
        val saved = download(sites.mediaUrl("missing.mp4"))
        assertEquals(DownloadStatus.FAILED.status, saved.status)
        assertEquals(DownloadStatus.FAILED, statuses.last())
        assertEquals("downloadFinishFail", FirebaseAnalytics.getInstance(context).events.last())
    }
}
