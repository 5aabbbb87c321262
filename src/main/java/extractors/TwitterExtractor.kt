/*
 * Fetches Twitter media through MediaFetcher using the Twitter source. It then strips the query
 * from the request's page URL and takes the segment after "/status/" as the web id; when no title
 * came back, the title becomes "twitter_" plus that id. If the fetch throws, the error is reported
 * and the empty starting result is returned.
 */
package extractors

import app.download.DownloadData
import app.download.UrlItem
import app.download.VideoSite
import app.download.WebSource
import logging.ErrorLogger

/**
 * SiteExtractor for Twitter that delegates the scraping to [MediaFetcher]
 * and then normalises the page URL, web id and title of the result.
 */
class TwitterExtractor : SiteExtractor {

    /**
     * site reports the first source, while fetching and fallbackSite use the second.
     */
    private val primaryEndpoint: WebSource = VideoSite.BOTDOWNLOADER_TWITTER.source
    private val secondaryEndpoint: WebSource = VideoSite.TWITTER.source

    override val site: WebSource = primaryEndpoint

    override suspend fun extract(request: UrlItem, needLogin: Boolean): DownloadData {
        var result = DownloadData(
            request.pageUrl, "", "", "", 0, null,
            ArrayList(), false
        )
        try {
            result = MediaFetcher.fetchMedia(request, secondaryEndpoint)
        } catch (e: Exception) {
            ErrorLogger.report(e)
            return result
        }
        try {
            val url = request.pageUrl
            val index = url.indexOf("?")
            var url2 = url
            if (index > -1) {
                url2 = url.substring(0, index)
            }
            request.pageUrl = url2
            try {
                val webId = request.pageUrl.replace("https://", "").replace("http://", "")
                    .substringAfter("/status/").split("/").first()
                result.webId = webId
                result.title = if (result.title.isNullOrEmpty()) "twitter_$webId" else result.title
                return result
            } catch (e: Exception) {
                ErrorLogger.report(e)
            }
        } catch (e: Exception) {
            ErrorLogger.report(e)
        }
        return result
    }

    override val fallbackSite: WebSource = secondaryEndpoint
}
