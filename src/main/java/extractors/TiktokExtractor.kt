/*
 * Fetches a TikTok post page with the app's user agent, a Referer and any cookie, then reads the
 * post as JSON from the page's rehydration script. It fills the returned DownloadData with the id,
 * title, cover and duration, plus a video option and a music option when their links are present.
 * A failed response, a missing script or a missing JSON key leaves isSuccess false.
 */
package extractors

import analytics.AnalyticsCounters
import app.download.DownloadData
import app.download.DownloadOption
import app.download.FileCategory
import app.download.UrlItem
import app.download.VideoSite
import app.download.WebSource
import app.utils.UserAgents
import logging.ErrorLogger
import okhttp3.Request
import org.json.JSONObject
import org.jsoup.Jsoup

/**
 * Reads a TikTok post page itself: the video and its music, from the page's data script.
 */
class TiktokExtractor : SiteExtractor {
    override val site: WebSource = VideoSite.TIKTOK.source
    override val fallbackSite: WebSource = VideoSite.TIKTOK.source

    override suspend fun extract(item: UrlItem, withThumbs: Boolean): DownloadData {
        // Starts unsuccessful; every early return and every caught exception hands back this
        // object as it stands.
        val data = DownloadData(item.pageUrl, "", "", "", 0, null, ArrayList(), false)
        try {
            val request = Request.Builder().url(item.pageUrl)
                .header("User-Agent", UserAgents.userAgent)
                .header("Referer", site.baseUrl + "/")
                .apply { if (item.cookie.isNotEmpty()) header("Cookie", item.cookie) }
                .build()
            val page = AnalyticsCounters.httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return data
                response.body?.string() ?: return data
            }
            val script = Jsoup.parse(page).getElementById("__UNIVERSAL_DATA_FOR_REHYDRATION__") ?: return data
            // getJSONObject throws on any missing key along the path, and the catch below logs it.
            val post = JSONObject(script.data()).getJSONObject("__DEFAULT_SCOPE__")
                .getJSONObject("webapp.video-detail").getJSONObject("itemInfo").getJSONObject("itemStruct")
            val video = post.getJSONObject("video")
            val headers = JSONObject().put("Referer", site.baseUrl + "/").put("User-Agent", UserAgents.userAgent)
            data.webId = post.optString("id")
            // With no description the title comes from the id; for example, id 123 gives
            // "tiktok_123".
            data.title = post.optString("desc").ifEmpty { "tiktok_${data.webId}" }
            data.imageUrl = video.optString("cover")
            // Seconds become milliseconds, so a duration of 15 becomes 15000.
            data.duration = video.optInt("duration") * 1000
            video.optString("playAddr").takeIf { it.isNotEmpty() }?.let {
                data.downloadOptions.add(DownloadOption(it, "MP4 - Video", FileCategory.VIDEO.fileType, "mp4", "", 0,
                    video.optString("definition"), headers, data.imageUrl))
            }
            post.optJSONObject("music")?.optString("playUrl")?.takeIf { it.isNotEmpty() }?.let {
                data.downloadOptions.add(DownloadOption(it, "MP3 - Music", FileCategory.AUDIO.fileType, "mp3", "", 0,
                    "", headers, data.imageUrl))
            }
            // Set even if neither option was added.
            data.isSuccess = true
        } catch (e: Exception) {
            ErrorLogger.report(e)
        }
        return data
    }
}
