package extractors

import analytics.AnalyticsCounters
import app.AppGlobals
import app.download.FileCategory
import app.download.UrlItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sites.SiteStandIn

@RunWith(RobolectricTestRunner::class)
class ExtractorsTest {
    private val video = ByteArray(4096) { it.toByte() }
    private lateinit var sites: SiteStandIn

    @Before
    fun setUp() {
        sites = SiteStandIn(mapOf("clip.mp4" to video, "cover.jpg" to ByteArray(64), "music.mp3" to ByteArray(128))).start()
        AnalyticsCounters.extractSourceOrders = ""
    }

    @After
    fun tearDown() = sites.stop()

    /** What HomeFragment does with a pasted link: the site's source order, then each extractor in it. */
    private fun extract(url: String) = runBlocking {
        val order = AnalyticsCounters.resolveSourceUrl(url)!!
        val extractor = AppGlobals.extractorHelper.getSiteExtractor(order.split(",").first())!!
        Pair(order, extractor.extract(UrlItem(url), false)!!)
    }

    @Test
    fun instagramPostGivesItsVideoFromTheSite() {
        val (order, data) = extract("https://www.instagram.com/p/ABC123/")
        assertEquals("INSTAGRAM,BOTDOWNLOADER_INSTAGRAM", order)
        assertEquals(sites.mediaUrl("clip.mp4"), data.downloadOptions.first { it.fileType == FileCategory.VIDEO.fileType }.downloadUrl)
        assertEquals("www.instagram.com", sites.requests.first().getHeader("Host"))
    }

    @Test
    fun sourceOrderSettingPicksTheExtractor() {
        AnalyticsCounters.extractSourceOrders = """{"TIKTOK":"TTDOWNLOADER,TIKMATE"}"""
        val (order, data) = extract("https://www.tiktok.com/@someone/video/777")
        assertEquals("TTDOWNLOADER,TIKMATE", order)
        assertEquals(listOf(sites.mediaUrl("clip.mp4")), data.downloadOptions.map { it.downloadUrl })
        assertTrue(data.title.contains("@someone"))
    }

    @Test
    fun tiktokPageGivesVideoAndMusic() {
        val data = runBlocking { TiktokExtractor().extract(UrlItem("https://www.tiktok.com/@someone/video/777"), false) }
        assertEquals(listOf(FileCategory.VIDEO.fileType, FileCategory.AUDIO.fileType), data.downloadOptions.map { it.fileType })
        assertEquals("777", data.webId)
    }

    @Test
    fun facebookAndTwitterLinksAreRead() {
        val (_, facebook) = extract("https://www.facebook.com/watch/?v=1001")
        assertEquals(sites.mediaUrl("clip.mp4"), facebook.downloadOptions.first().downloadUrl)
        val (twitterOrder, twitter) = extract("https://twitter.com/someone/status/55")
        assertEquals("BOTDOWNLOADER_TWITTER", twitterOrder)
        assertTrue(twitter.downloadOptions.any { it.downloadUrl == sites.mediaUrl("clip.mp4") })
    }

    @Test
    fun aPinLinkWithATrailingSlashKeepsItsId() {
        val (_, pin) = extract("https://pinterest.com/pin/99/")
        assertEquals("99", pin.webId)
        assertEquals("pin_99", pin.title)
    }

    @Test
    fun unknownAndYoutubeLinksAreNotExtracted() {
        assertNull(AnalyticsCounters.resolveSourceUrl("https://example.com/video/1"))
        assertTrue(AppGlobals.extractorHelper.isYoutubeUrl("https://youtu.be/x"))
        assertTrue(!AppGlobals.extractorHelper.isSupportedUrl("https://example.com/video/1"))
    }
}
