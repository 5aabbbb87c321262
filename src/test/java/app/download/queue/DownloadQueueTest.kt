package app.download.queue

import app.download.DownloadStatus
import app.download.FileCategory
import app.files.AppFile
import app.task.DelayedTask
import com.google.firebase.analytics.FirebaseAnalytics
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import kotlinx.coroutines.runBlocking
import media.MediaStoreStandIn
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
    private val video = ByteArray(100_000) { (it % 251).toByte() }
    private lateinit var sites: SiteStandIn
    private lateinit var mediaStore: MediaStoreStandIn
    private val context = RuntimeEnvironment.getApplication()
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
    private fun download(url: String): AppFile = io.submit<AppFile> {
        val path = "Download/Video/" + url.substringAfterLast('/')
        val dao = AppDatabase.getDatabase(context).videoDao()
        val file = AppFile(0L, "guid", "clip", "", path, 0L, 0L,
            FileCategory.VIDEO.fileType.typeId, "video/mp4", DownloadStatus.WAITING.status, Date(), 0,
            "https://www.instagram.com/p/ABC/", "INSTAGRAM", url, "", requestHeaders = "{}")
        file.id = dao.insert(file)
        DownloadQueue.enqueue(file, false)
        runBlocking {
            DownloadQueue.resume(context, file, object : DelayedTask() {
                override fun onStatusChanged(fileEntity: AppFile, status: DownloadStatus) { statuses.add(status) }
            })
        }
        dao.getFileByPath(path)!!
    }.get()

    @Test
    fun downloadSavesTheFileIntoTheMediaStoreAndKeepsItsRow() {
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
    fun failedDownloadIsMarkedFailedAndReported() {
        val saved = download(sites.mediaUrl("missing.mp4"))
        assertEquals(DownloadStatus.FAILED.status, saved.status)
        assertEquals(DownloadStatus.FAILED, statuses.last())
        assertEquals("downloadFinishFail", FirebaseAnalytics.getInstance(context).events.last())
    }
}
