/*
 * Checks that one file row makes a full round trip through the app's shared Room database DAO:
 * insert, read back by path, update, filter by status and private flag, then delete. Every DAO
 * call goes through onIo, which runs it on the single background thread and blocks the test until
 * the result is back.
 */
package app.files

import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class FileDaoTest {
    private val io = Executors.newSingleThreadExecutor()

    @After
    fun tearDown() = io.shutdown()

    /**
     * Submits the block and waits on get(), so calls run in test order; a failure inside the block
     * comes back out of get() wrapped in an ExecutionException.
     */
    private fun <T> onIo(block: () -> T): T = io.submit(block).get()

    @Test
    fun insertedFileComesBackWithEveryColumn() {
        val dao = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).videoDao()
        // The 123 ms part checks that the stored date keeps its milliseconds and is not cut to
        // whole seconds.
        val date = Date(1_700_000_000_123)
        val file = AppFile(0L, "guid-1", "title", "caption", "/sdcard/Download/a.mp4", 2048L, 1024L, 2,
            "video/mp4", 8, date, 1, "https://site/p/1", "INSTAGRAM", "https://cdn/a.mp4",
            "https://cdn/a.jpg", 15, "720x1280", 77L, "{\"Cookie\":\"c\"}")
        // insert returns the new row id, which is written back into file so the later checks can
        // match on it.
        file.id = onIo { dao.insert(file) }
        assertTrue(file.id > 0)

        val read = onIo { dao.getFileByPath("/sdcard/Download/a.mp4") }!!
        // Comparing two lists checks all twenty columns at once, and a failure shows every value
        // side by side.
        assertEquals(listOf(file.id, "guid-1", "title", "caption", "/sdcard/Download/a.mp4", 2048L, 1024L, 2,
            "video/mp4", 8, date, 1, "https://site/p/1", "INSTAGRAM", "https://cdn/a.mp4",
            "https://cdn/a.jpg", 15, "720x1280", 77L, "{\"Cookie\":\"c\"}"),
            listOf(read.id, read.guid, read.title, read.description, read.filePath, read.fileSize,
                read.downloadedSize, read.typeId, read.mimeType, read.status, read.date, read.privateState,
                read.pageUrl, read.pageSourceCode, read.downloadUrl, read.imageUrl, read.duration,
                read.resolution, read.mediaStoreId, read.requestHeaders))

        // The status goes from 8 to 1, while privateState stays 1 from construction.
        read.status = 1
        onIo { dao.update(read) }
        // the database is the app's one instance, so other tests' rows may be there too
        assertTrue(file.id in onIo { dao.getFilesByStatusAndPrivate(1, 1) }.map { it.id })
        assertTrue(file.id !in onIo { dao.getFilesByStatusAndPrivate(1, 0) }.map { it.id })
        // The row has status 1, so it matches when any of the listed statuses is 1.
        assertTrue(file.id in onIo { dao.getFilesByStatuses(2, 1) }.map { it.id })
        // Its old status 8 no longer matches, which proves the update was stored.
        assertTrue(file.id !in onIo { dao.getFilesByStatuses(8) }.map { it.id })

        onIo { dao.delete(read) }
        // After the delete, the lookup by the same path gives null.
        assertNull(onIo { dao.getFileByPath("/sdcard/Download/a.mp4") })
    }
}
