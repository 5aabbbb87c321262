/*
 * Checks that FileType.fromId maps stored type ids back to the FileType instances held by
 * FileCategory. assertSame tests identity, not just equality.
 */
package app.download

import download.insta.videos.igdownloader.igstories.repost.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileTypeTest {
    @Test
    fun savedTypeIdsComeBackAsTheSharedCategories() {
        val context = RuntimeEnvironment.getApplication()
        // Confirms that the app's own resources are loaded in this test.
        assertEquals("Video Downloader", context.getString(R.string.app_name))

        assertSame(FileCategory.VIDEO.fileType, FileType.fromId(2))
        assertTrue(FileType.fromId(2).isVideo())
        assertSame(FileCategory.AUDIO.fileType, FileType.fromId(3))
        // GIF (4) and unknown ids fall through to OTHER, as the lookup says
        assertSame(FileCategory.OTHER.fileType, FileType.fromId(4))
        assertSame(FileCategory.OTHER.fileType, FileType.fromId(42))
    }
}
