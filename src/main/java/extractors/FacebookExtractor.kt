/*
 * Downloads a Facebook page and scrapes video, audio and thumbnail links from its inline script
 * data, turning them into download options. extract normalises the page URL and calls fetchPage
 * for the HTML and a cookie string. It sets needLogin when the page cannot be read, redirects to a
 * login path or shows a login form, then pulls quality URLs, duration, id and title out of the
 * script text with plain string searches. When the request carries no cookie, fetchPage installs
 * InMemoryCookieJar, which writes each received cookie back into the request's cookie string; that
 * string and the referer are then attached to each media option.
 */
package extractors

import android.webkit.MimeTypeMap
import analytics.AnalyticsCounters
import app.download.DownloadData
import app.download.DownloadOption
import app.download.FileCategory
import app.download.UrlItem
import app.download.VideoSite
import app.download.WebSource
import logging.ErrorLogger
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import app.utils.UserAgents
import java.util.concurrent.TimeUnit

/**
 * SiteExtractor for Facebook video downloads.
 */
class FacebookExtractor : SiteExtractor {

    /**
     * Both endpoints resolve to the same Facebook source: the primary one is reported as site and
     * supplies the referer, and the secondary builds the story.php URL and is the fallback site.
     */
    private val primaryEndpoint: WebSource = VideoSite.FACEBOOK.source
    private val secondaryEndpoint: WebSource = VideoSite.FACEBOOK.source

    override val site: WebSource = primaryEndpoint

    /**
     * Fills the option list of the returned DownloadData; isSuccess is set true only when the
     * whole body runs without an uncaught exception, and needLogin is set when the page cannot be
     * read or asks for a login.
     */
    override suspend fun extract(request: UrlItem, needLogin: Boolean): DownloadData {
        val response = ArrayList<DownloadOption>()
        var result = DownloadData(
            request.pageUrl, "", "", "", 0,
            null, response, false
        )
        // Sent as Referer with every video and audio option so the media requests appear to come
        // from the site.
        val referer = primaryEndpoint.baseUrl + "/"
        try {
            // Normalise mobile links to the desktop host.
            request.pageUrl = request.pageUrl.replace("m.facebook.com", "www.facebook.com")
            try {
                if (request.pageUrl.contains("/posts/")) {
                    // Rewrite /<page>/posts/<id> links to the story.php form.
                    val webIds = request.pageUrl.trimEnd('/')
                        .replace("https://", "").replace("http://", "").split("/")
                    val videoId = webIds[3]
                    val pageId = webIds[1]
                    request.pageUrl = secondaryEndpoint.baseUrl +
                        "/story.php?story_fbid=$videoId&id=$pageId"
                }
            } catch (ignored: Exception) {
            }
            // Must run after the URL rewrites above, because fetchPage reads request.pageUrl.
            val jar = fetchPage(request)
            val webPage = jar.first
            val cookies = jar.second
            // A null response means a non-success HTTP status, and it is treated as needing a
            // login.
            if (webPage == null) {
                result.needLogin = true
                return result
            }
            // The URL checked is the final one after redirects, so a redirect to a login page is
            // caught here.
            if (webPage.request.url.toString().contains("/login/")) {
                result.needLogin = true
                webPage.close()
                return result
            }
            // A response body can be read only once, so it is kept as a string and closed right
            // away.
            val content = webPage.body?.string()
            webPage.body?.close()
            if (content == null) {
                return result
            }
            val doc = Jsoup.parse(content)
            val formData = doc.select("#login_form")
            if (formData.size > 0) {
                result.needLogin = true
                return result
            }
            // Cuts out the script block around the first "playable_url" marker by joining the text
            // from the last "<script" before it with the text up to the next "</script>" after it;
            // if the marker is missing, both parts default to empty and the result is empty.
            val infoData = content.substringBefore("playable_url", "")
                .substringAfterLast("<script", "") +
                content.substringAfter("playable_url", "").substringBefore("</script>", "")
            // When that marker is missing, the same cut is made around "sd_src_no_ratelimit".
            // unescapeJava then turns escaped quotes and unicode sequences into plain characters
            // so the quoted keys below can match.
            val data = StringEscapeUtils.unescapeJava(
                if (infoData.isEmpty()) {
                    content.substringBefore("sd_src_no_ratelimit", "")
                        .substringAfterLast("<script", "") +
                    content.substringAfter("sd_src_no_ratelimit", "")
                        .substringBefore("</script>", "")
                } else {
                    infoData
                }
            )
            // Each URL is the quoted value after its key, with any leftover backslashes removed; a
            // missing key yields an empty string.
            var hdUrl = data.substringAfter("playable_url_quality_hd\":\"", "")
                .substringBefore("\"", "").replace("\\", "")
            var sdUrl = data.substringAfter("playable_url\":\"", "")
                .substringBefore("\"", "").replace("\\", "")
            val audioUrl = data.substringAfter("audio\":[{\"url\":\"", "")
                .substringBefore("\"", "").replace("\\", "")
            // When neither newer key is found, this falls back to the older hd_src and
            // sd_src_no_ratelimit keys and takes the image from thumbnailUrl.
            if (hdUrl.isEmpty() && sdUrl.isEmpty()) {
                hdUrl = data.substringAfter("hd_src:\"", "")
                    .substringBefore("\"", "").trim().toString().replace("\\", "")
                sdUrl = data.substringAfter("sd_src_no_ratelimit:\"", "")
                    .substringBefore("\"", "").trim().toString().replace("\\", "")
                try {
                    result.imageUrl = data.substringAfter(
                        "thumbnailUrl\":\"", ""
                    ).substringBefore("\"", "").replace("\\", "")
                } catch (ignored: Exception) {
                }
            } else {
                try {
                    // toInt throws when the key is missing or its value is not a number, and that
                    // also skips the duration text and webId below.
                    result.duration = data.substringAfter(
                        "playable_duration_in_ms\":", ""
                    ).substringBefore(",", "").toInt()
                    val durationInMs = result.duration.toLong()
                    try {
                        // Example: 3725000 ms gives hr 1 with 125000 left, then mins 2 with 5000
                        // left, then secs 5, so the text is "1:2:05". Minutes are not zero-padded
                        // and the hour part is left out when it is zero; 1 ms or less gives an
                        // empty string.
                        val hours = if (durationInMs <= 1) {
                            ""
                        } else {
                            val hr = durationInMs / (60 * 60 * 1000)
                            var durationInMs0 = durationInMs % (60 * 60 * 1000)
                            val mins = durationInMs0 / (60 * 1000)
                            durationInMs0 %= (60 * 1000)
                            val secs = durationInMs0 / 1000
                            (if (hr > 0) "$hr:" else "") + mins + ":" +
                                (if (secs < 10) "0$secs" else secs)
                        }
                        result.durationStr = hours
                        result.webId = data.substringAfter("videoId\":\"", "")
                            .substringBefore("\"", "").replace("\\", "")
                    } catch (ignored: Exception) {
                    }
                } catch (ignored: Exception) {
                }
                try {
                    result.imageUrl = data.substringAfter(
                        "preferred_thumbnail\":{\"image\":{\"uri\":\"", ""
                    ).substringBefore("\"", "").replace("\\", "")
                } catch (ignored: Exception) {
                }
            }

            try {
                // Takes the last "text" value that comes before the creation_story key.
                result.title = data.substringBefore("\"},\"creation_story", "")
                    .substringAfterLast("\"text\":\"", "").replace("\\", "")
            } catch (ignored: Exception) {
            }
            // If no title was found, falls back to the og:title meta tag, then the HTML title, and
            // finally the web id.
            if (result.title.isNullOrEmpty()) {
                try {
                    val meta = doc.select("meta[property=\"og:title\"]").first()
                    if (meta != null) {
                        result.title = meta.attr("content")
                    } else {
                        result.title = doc.title()
                    }
                } catch (ignored: Exception) {
                }
            }
            try {
                if (result.title.isNullOrEmpty()) {
                    result.title = result.webId ?: ""
                }
            } catch (ignored: Exception) {
            }
            // HD is added before SD, so the options keep that order; empty URLs are skipped.
            val qualities = JSONArray()
            if (hdUrl.isNotEmpty()) {
                val quality = JSONObject()
                quality.put("url", hdUrl)
                quality.put("label", "HD Quality")
                qualities.put(quality)
            }
            if (sdUrl.isNotEmpty()) {
                val quality = JSONObject()
                quality.put("url", sdUrl)
                quality.put("label", "SD Quality")
                qualities.put(quality)
            }
            for (qi in 0 until qualities.length()) {
                val it = qualities.get(qi) as JSONObject
                val url = it.getString("url")
                var ext = ""
                try {
                    // Returns an empty string when the URL has no recognisable extension.
                    ext = MimeTypeMap.getFileExtensionFromUrl(url)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val quality = it.getString("label")
                val fileCategory = FileCategory.VIDEO
                val headers = JSONObject()
                headers.put("Referer", referer)
                // Carries the cookie string returned by fetchPage, which includes any cookies the
                // jar collected during the request.
                headers.put("Cookie", cookies)
                val option = DownloadOption(
                    url, quality, fileCategory.fileType, ext,
                    "", 0, "", headers, result.imageUrl
                )
                response.add(option)
            }
            // The audio track is offered as a separate option labelled Music with an mp3
            // extension.
            if (audioUrl.isNotEmpty()) {
                val fileCategory = FileCategory.AUDIO
                val headers = JSONObject()
                headers.put("Referer", referer)
                headers.put("Cookie", cookies)
                val audioOption = DownloadOption(
                    audioUrl, "Music", fileCategory.fileType,
                    "mp3", "", 0, "", headers
                )
                response.add(audioOption)
            }
            // A cover photo is offered only when at least one video option exists and no image
            // option is present yet.
            val hasVideo = result.downloadOptions.count {
                it.fileType == FileCategory.VIDEO.fileType
            } > 0
            if (hasVideo) {
                try {
                    val hasImage = response.count {
                        it.fileType == FileCategory.IMAGE.fileType
                    } > 0
                    if (!result.imageUrl.isNullOrEmpty() && !hasImage) {
                        val fileCategory = FileCategory.IMAGE
                        var ext = ""
                        try {
                            ext = MimeTypeMap.getFileExtensionFromUrl(result.imageUrl)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Unlike the media options, the cover photo option is built without
                        // Referer or Cookie headers.
                        val option = DownloadOption(
                            result.imageUrl,
                            "Video Cover Photo",
                            fileCategory.fileType,
                            ext,
                            "", 0, ""
                        )
                        response.add(option)
                    }
                } catch (ex: Exception) {
                    ErrorLogger.report(ex)
                }
            }
            // Runs after the options are built, so an og:image found here only sets
            // result.imageUrl and never adds a cover photo option.
            if (result.imageUrl.isNullOrEmpty()) {
                val meta = doc.select("meta[property=\"og:image\"]").first()
                if (meta != null) {
                    result.imageUrl = meta.attr("content")
                }
            }
            result.downloadOptions = response
            // Reached only when nothing above threw; otherwise the error is reported and the
            // partly filled result is returned with isSuccess unchanged.
            result.isSuccess = true
        } catch (e: Exception) {
            ErrorLogger.report(e)
        }
        return result
    }

    override val fallbackSite: WebSource = secondaryEndpoint

    /**
     * Loads the page; the response is null when the request was not successful.
     * The second value is the cookie string that was used.
     */
    private fun fetchPage(request: UrlItem): Pair<Response?, String?> {
        // Derives a client from the shared one with shorter timeouts: 8 s to connect and 10 s to
        // read.
        val builder = AnalyticsCounters.httpClient.newBuilder()
        builder.connectTimeout(8, TimeUnit.SECONDS)
        builder.readTimeout(10, TimeUnit.SECONDS)
        // Without a caller cookie, an in-memory jar is installed so that cookies set by the
        // response and its redirects are sent back and also recorded in request.cookie.
        if (request.cookie.isEmpty()) {
            val cookieStore = HashMap<String, List<Cookie>>()
            builder.cookieJar(InMemoryCookieJar(cookieStore, request))
        }
        val client = builder.build()
        val requestBuilder = Request.Builder()
        requestBuilder.addHeader("Referer", primaryEndpoint.baseUrl + "/")
        requestBuilder.addHeader("User-Agent", UserAgents.userAgent)
        requestBuilder.addHeader("authority", "www.facebook.com")
        requestBuilder.addHeader("cache-control", "max-age=0")
        requestBuilder.addHeader("upgrade-insecure-requests", "1")
        requestBuilder.addHeader(
            "accept",
            "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9"
        )
        requestBuilder.addHeader("sec-fetch-site", "none")
        requestBuilder.addHeader("sec-fetch-mode", "navigate")
        requestBuilder.addHeader("sec-fetch-user", "?1")
        requestBuilder.addHeader("sec-fetch-dest", "document")
        requestBuilder.url(request.pageUrl)
        // A cookie supplied by the caller is sent as a raw header instead of through the jar.
        if (request.cookie.isNotEmpty()) {
            requestBuilder.addHeader("Cookie", request.cookie)
        }
        val webPage = client.newCall(requestBuilder.build()).execute()
        // A failed response is closed here; the caller owns a successful response and must close
        // it.
        if (!webPage.isSuccessful) {
            webPage.close()
            return Pair(null, "")
        }
        // request.cookie is read after the call, so it already includes any cookies the jar
        // appended.
        return Pair(webPage, request.cookie)
    }

    /**
     * Keeps received cookies in memory and appends each of them to the
     * request's cookie string.
     */
    class InMemoryCookieJar(
        private val cookieStore: HashMap<String, List<Cookie>>,
        private val request: UrlItem
    ) : CookieJar {

        /**
         * Cookies are keyed only by host, so each host gets back the list it last set.
         */
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val cookieAll = cookieStore[url.host]
            return cookieAll ?: ArrayList()
        }

        /**
         * Each save replaces the host's list, while the request's cookie string keeps growing with
         * every cookie received, as name=value; pairs and including duplicates.
         */
        override fun saveFromResponse(url: HttpUrl, cookieAll: List<Cookie>) {
            cookieStore[url.host] = cookieAll
            for (cookie in cookieAll) {
                request.cookie = request.cookie + cookie.name + "=" + cookie.value + ";"
            }
        }
    }
}
