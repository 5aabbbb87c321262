/*
 * Contract for per-site extractors that turn a URL item into download data.
 */
package extractors

interface SiteExtractor {
    suspend fun extract(
        item: app.download.UrlItem,
        withThumbs: Boolean
    ): app.download.DownloadData?
    val site: app.download.WebSource
    val fallbackSite: app.download.WebSource
}
