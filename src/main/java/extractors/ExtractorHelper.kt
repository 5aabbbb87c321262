package extractors

import android.net.Uri
import app.download.DownloadSite
import app.download.VideoSite
import app.download.WebSource

/**
 * The registry of site extractors: finds the site of a link and the extractor for a source code.
 */
object ExtractorHelper {
    val extractors: List<SiteExtractor> = listOf(
        InstagramExtractor2(), InstagramExtractor(), TwitterExtractor(), FacebookExtractor(),
        PinterestExtractor(), TikMateScraper(), NoWatermarkSource(), VideoLinkResolver(), TiktokExtractor()
    )

    private fun host(url: String): String =
        (Uri.parse(url).host ?: "").lowercase().removePrefix("www.").removePrefix("m.").removePrefix("mobile.")

    private fun matches(url: String, source: WebSource): Boolean {
        val siteHost = host(source.baseUrl)
        val urlHost = host(url)
        return siteHost.isNotEmpty() && (urlHost == siteHost || urlHost.endsWith(".$siteHost"))
    }

    fun getSiteExtractor(code: String): SiteExtractor? = extractors.find { it.site.code == code }

    fun isYoutubeUrl(url: String): Boolean = host(url).let { it == "youtube.com" || it.endsWith(".youtube.com") || it == "youtu.be" }

    /** The site a link belongs to, among the sites that extractors read; pin.it short links are Pinterest's. */
    fun getWebSourceByPath(url: String): WebSource? =
        if (host(url) == "pin.it") VideoSite.PINTEREST.source else VideoSite.values().map { it.source }.find { matches(url, it) }

    /** The app mode whose site a link belongs to. */
    fun findWebSource(url: String): WebSource? = DownloadSite.values().map { it.source }.find { matches(url, it) }

    fun isSupportedUrl(url: String): Boolean = getWebSourceByPath(url)?.let { site -> extractors.any { it.fallbackSite == site } } ?: false

    /** The extractors of a site, in the order in which VideoSite declares their sources. */
    fun defaultOrder(site: WebSource): String = VideoSite.values().map { it.source }
        .filter { source -> extractors.any { it.site == source && it.fallbackSite == site } }
        .joinToString(",") { it.code }
}
