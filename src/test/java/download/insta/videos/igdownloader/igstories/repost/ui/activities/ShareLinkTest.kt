package download.insta.videos.igdownloader.igstories.repost.ui.activities

import android.content.Intent
import android.os.Looper
import app.download.AutoStartDownloadEvent
import app.download.EventSetUrlAndExtract
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShareLinkTest {
    private val extracts = mutableListOf<String>()
    private var autoStarts = 0

    @Subscribe
    fun onExtract(event: EventSetUrlAndExtract) {
        extracts.add(event.url)
    }

    @Subscribe
    fun onAutoStart(event: AutoStartDownloadEvent) {
        autoStarts++
    }

    @Before
    fun setUp() = EventBus.getDefault().register(this)

    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    @Test
    fun sharedLinkIsHandedToTheHomeTabToExtract() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://www.instagram.com/p/ABC/")
        val main = Robolectric.buildActivity(MainActivity::class.java, share).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("https://www.instagram.com/p/ABC/", main.sharedUrl)
        assertEquals(listOf("https://www.instagram.com/p/ABC/"), extracts)
    }

    @Test
    fun eachResumeAsksTheHomeTabToCheckTheClipboard() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, autoStarts)
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, autoStarts)
        assertEquals(emptyList<String>(), extracts)
    }
}
