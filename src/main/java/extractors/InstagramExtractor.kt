/*
 * Fetches download data for an Instagram item through MediaFetcher with the fallback source, then
 * rewrites the item's pageUrl in place; any exception is logged and the default unsuccessful data
 * is returned.
 */
package extractors

import app.download.DownloadData
import app.download.UrlItem
import app.download.VideoSite
import logging.ErrorLogger

class InstagramExtractor : SiteExtractor {

    override val site = VideoSite.BOTDOWNLOADER_INSTAGRAM.source
    override val fallbackSite = VideoSite.INSTAGRAM.source

    override suspend fun extract(q: UrlItem, needLogin: Boolean): DownloadData {
        var data = DownloadData(q.pageUrl, "", "", "", 0, null, ArrayList(), false)

        try {
            data = MediaFetcher.fetchMedia(q, fallbackSite)

            // This runs after the fetch and changes only q, so "…/p/x/comments/?a=1" becomes
            // "…/p/x/" for later users.
            val pageUrl = q.pageUrl
            val firstIndex = pageUrl.indexOf("?")

            q.pageUrl = if (firstIndex > -1) pageUrl.substring(0, firstIndex) else pageUrl
            q.pageUrl = q.pageUrl.replace("comments/", "")
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        return data
    }
}
