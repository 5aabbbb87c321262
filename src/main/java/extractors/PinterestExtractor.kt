/*
 * Turns a Pinterest page URL into download options by posting it to the downloader site's form and
 * scraping the HTML that comes back. extract first drops the query string and derives a pin id,
 * then calls fetchCsrfToken for a form token and cookie. CookieStore is attached only when the
 * item has no cookie, and it writes response cookies back into q.cookie so they reach the POST.
 * The result page is scanned in three passes (main container, preview boxes, table rows) that
 * append to one option list, and the first entries of that list choose the thumbnail. Failures at
 * each stage are logged and keep whatever was gathered so far.
 */
package extractors

import app.download.DownloadData
import app.download.DownloadOption
import app.download.FileCategory
import app.download.UrlItem
import app.download.VideoSite
import app.utils.UserAgents
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import logging.ErrorLogger
import org.jsoup.Jsoup
import analytics.AnalyticsCounters
import app.media.MediaStoreUtils
import java.util.concurrent.TimeUnit

class PinterestExtractor : SiteExtractor {

    override val site = VideoSite.BOTDOWNLOADER_PINTEREST.source
    override val fallbackSite = VideoSite.PINTEREST.source

    /**
     * Returns data with isSuccess false and no options unless the POST succeeds; downloadOptions
     * is shared with data from the start.
     */
    override suspend fun extract(q: UrlItem, needLogin: Boolean): DownloadData {

        val downloadOptions = ArrayList<DownloadOption>()
        var data = DownloadData(q.pageUrl, "", "", "", 0, null, downloadOptions, false)
        val pageUrl = q.pageUrl

        val firstIndex = pageUrl.indexOf("?")
        q.pageUrl = if (firstIndex > -1) pageUrl.substring(0, firstIndex) else pageUrl

        try {
            // Short links are passed through cleanUrl before the id is taken, so the id comes from
            // the cleaned URL.
            if (q.pageUrl.contains("pin.it")) q.pageUrl = MediaStoreUtils.cleanUrl(q.pageUrl)

            // Everything before the first hyphen of the last segment becomes the id, so "123-abc"
            // gives "123"; a trailing slash is dropped first.
            val id = q.pageUrl.trimEnd('/').substringAfterLast('/').replace("https://", "")
                .replace("http://", "").split("/").first()
                .let { if (it.contains("-")) it.substringBefore("-") else it }

            // A per-call client built from the shared one with an 8 s connect and 10 s read
            // timeout.
            val client = AnalyticsCounters.httpClient.newBuilder().connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS).build()

            val reqBuilder = Request.Builder().addHeader("User-Agent", UserAgents.userAgent)
                .addHeader("Referer", site.baseUrl + "/pinterest-video-downloader")
                .addHeader("cache-control", "no-cache")
                .url(site.baseUrl + "/pinterest-video-downloader")

            // This value is kept only if fetchCsrfToken throws; if the page response is not
            // successful, csrf becomes the empty token it returns.
            var csrf = "CSRF_TOKEN_PLACEHOLDER"

            try {
                val pair = fetchCsrfToken(q)
                csrf = pair.first

                // pair.second is q.cookie, which may have just been filled by CookieStore during
                // the token request.
                if (pair.second.isNotEmpty()) reqBuilder.addHeader("Cookie", pair.second)

            } catch (e: Exception) {
                ErrorLogger.logError(e)
            }

            val formBodyBuilder = FormBody.Builder()
            formBodyBuilder.add("download", q.pageUrl)
            formBodyBuilder.add("csrfmiddlewaretoken", csrf)

            reqBuilder.post(formBodyBuilder.build())

            val req = reqBuilder.build()
            val resp = client.newCall(req).execute()
            // A failed response is closed here and nothing is parsed, so data stays unsuccessful.
            if (!resp.isSuccessful) resp.close()

            if (resp.isSuccessful) {

                val html = resp.body?.string()
                resp.body?.close()

                val validExtensions = arrayOf("mp4", "jpg", "jpeg", "gif", "png")
                val doc = Jsoup.parse(html)

                try {

                    val container = doc.select(".down_file_container").first()
                    try {
                        // A missing h3 keeps the current title, and this title is later replaced
                        // by "pin_<id>".
                        data.title = container?.selectFirst("h3")?.text() ?: data.title
                    } catch (e: Exception) { }

                    val down =
                        container?.select("a#main_down_btn")?.attr("href") ?: ""
                    // If no span is present, get(0) throws, the catch below logs it, and the main
                    // option is skipped.
                    val quality = container?.select("span")?.get(0)?.text() ?: ""
                    val extension = MediaStoreUtils.extractExt(down)

                    // An empty href is treated as an error so this entry is logged and skipped.
                    if (down.isEmpty()) throw Exception("empty download url")

                    // The type stays IMAGE unless fileTypeOf maps the extension to VIDEO; if the
                    // lookup throws, it also stays IMAGE.
                    var fType = FileCategory.IMAGE.fileType
                    try {
                        val mimeType = MediaStoreUtils.fileTypeOf(extension)
                        if (mimeType == FileCategory.VIDEO.fileType) fType = FileCategory.VIDEO.fileType
                    } catch (e: java.lang.Exception) { }

                    // Only mp4, jpg, jpeg, gif and png links become options; other extensions are
                    // dropped without logging.
                    if (validExtensions.contains(extension)) downloadOptions.add(
                        DownloadOption(down, quality, fType, extension, "", 0, "")
                    )
                } catch (e: Exception) {
                    ErrorLogger.logError(e)
                }

                val previewElements = doc.select(".container .preview_box")
                try {
                    // Each preview box is handled in its own try, so one bad box is logged and the
                    // loop moves on to the next.
                    for (element in previewElements) {
                        try {
                            val buttonElement = element.select("a.download_button").first()
                            val down = buttonElement?.attr("href") ?: ""
                            val quality = buttonElement?.text().orEmpty()
                            val extension = MediaStoreUtils.extractExt(down)

                            if (down.isEmpty()) throw Exception("empty download url")

                            var fType = FileCategory.IMAGE.fileType
                            try {
                                val mimeType = MediaStoreUtils.fileTypeOf(extension)
                                if (mimeType == FileCategory.VIDEO.fileType) fType =
                                    FileCategory.VIDEO.fileType
                            } catch (e: java.lang.Exception) { }

                            if (!validExtensions.contains(extension)) continue

                            downloadOptions.add(
                                DownloadOption(
                                    down, quality, fType, extension, "", 0, ""
                                )
                            )

                        } catch (e: Exception) {
                            ErrorLogger.logException(e)
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.logError(e)
                }

                val rowElements = doc.select(".table-responsive tbody tr")
                try {
                    for (element in rowElements) {
                        try {
                            val aElement = element.select("a.table_down_btn").first()
                            val down = aElement?.attr("href") ?: ""
                            // The first cell of the row is the quality label; a row with no cells
                            // throws and is skipped like any other bad row.
                            val quality = element.select("td")[0].text()
                            val extension = MediaStoreUtils.extractExt(down)

                            if (down.isEmpty()) throw Exception("empty download url")

                            var fType = FileCategory.IMAGE.fileType
                            try {
                                val mimeType = MediaStoreUtils.fileTypeOf(extension)
                                if (mimeType == FileCategory.VIDEO.fileType) fType =
                                    FileCategory.VIDEO.fileType
                            } catch (e: java.lang.Exception) { }

                            if (!validExtensions.contains(extension)) continue

                            downloadOptions.add(
                                DownloadOption(
                                    down, quality, fType, extension, "", 0, ""
                                )
                            )

                        } catch (e: Exception) {
                            ErrorLogger.logException(e)
                        }
                    }
                } catch (e: Exception) {
                    ErrorLogger.logError(e)
                }

                try {
                    // This relies on append order. For [mp4 video, jpg image], the video's
                    // imageUrl and data.imageUrl both get the jpg link. If the first option is an
                    // image, it becomes data.imageUrl. For [video, video], no thumbnail is set.
                    if (downloadOptions.size > 1) {

                        if (downloadOptions[0].fileType == FileCategory.VIDEO.fileType &&
                            downloadOptions[1].fileType == FileCategory.IMAGE.fileType
                        ) {
                            val dopt = downloadOptions[0]
                            dopt.imageUrl = downloadOptions[1].downloadUrl
                            data.imageUrl = downloadOptions[1].downloadUrl
                        } else if (downloadOptions[0].fileType == FileCategory.IMAGE.fileType) {
                            data.imageUrl = downloadOptions[0].downloadUrl
                        }
                    } else if (downloadOptions.size > 0 && downloadOptions[0].fileType == FileCategory.IMAGE.fileType) {
                        data.imageUrl = downloadOptions[0].downloadUrl
                    }
                } catch (e: Exception) {
                    ErrorLogger.logError(e)
                }

                data.webId = id
                // This replaces any title scraped from the h3, so the title is always "pin_" plus
                // the id, for example "pin_123".
                data.title = "pin_$id"

                data.duration = 0
                var durationStr = ""

                if (0 > 1) { // Duration default value 0

                    val hours = (0 / 3600000).toInt()
                    val minutes = (0 % 3600000) / 60000
                    val seconds = (0 % 60000) / 1000

                    if (hours > 0) durationStr = "$hours:"

                    durationStr += "$minutes:"

                    durationStr += if (seconds < 10) ("0$seconds") else seconds
                }

                data.durationStr = durationStr
                data.downloadOptions = downloadOptions
                // This is set whenever the POST returned a success status, even if no options were
                // found.
                data.isSuccess = true
            }

        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        return data
    }

    fun fetchCsrfToken(q: UrlItem): Pair<String, String> {

        // The builder is left unbuilt until the request is sent, so a cookie jar can still be
        // attached below.
        val client = AnalyticsCounters.httpClient.newBuilder().connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)

        // The jar is used only when the item has no stored cookie, and it collects cookies set by
        // this response into q.cookie.
        if (q.cookie.isEmpty()) client.cookieJar(CookieStore(HashMap<String, List<Cookie>>(), q))

        val reqBuilder =
            Request.Builder().addHeader("User-Agent", UserAgents.userAgent)
                .addHeader("Referer", site.baseUrl + "/pinterest-video-downloader")
                .addHeader("cache-control", "no-cache")
                .url(site.baseUrl + "/pinterest-video-downloader")

        // A stored cookie is sent as a raw header instead of going through the jar.
        if (q.cookie.isNotEmpty()) reqBuilder.addHeader("Cookie", q.cookie)

        val req = reqBuilder.build()
        val resp = client.build().newCall(req).execute()
        if (!resp.isSuccessful) resp.close()

        if (resp.isSuccessful) {

            val html = resp.body?.string()
            resp.body?.close()

            val doc = Jsoup.parse(html)
            // Only the first matching hidden input is read; if it is missing, the token is an
            // empty string.
            val inputCsrfToken = doc.select("input[name=\"csrfmiddlewaretoken\"]").first()
            val csrf = inputCsrfToken?.attr("value") ?: ""

            // The second value is q.cookie after any jar updates, so it can be empty when no
            // cookie was stored or set.
            return Pair(csrf, q.cookie)
        }

        // A non-success status yields empty token and cookie, and the caller then uses the empty
        // token.
        return Pair("", "")
    }

    /**
     * Keeps cookies per host in memory and mirrors every saved cookie into the item's cookie
     * string.
     */
    private class CookieStore(
        private val map: HashMap<String, List<Cookie>>,
        private val q: UrlItem
    ) : CookieJar {

        /**
         * Sends back only cookies saved for the same host, or none.
         */
        override fun loadForRequest(url: HttpUrl): List<Cookie> = map[url.host].orEmpty()

        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // Each response replaces the host's list, while q.cookie only grows: cookies a=1 and
            // b=2 append "a=1;b=2;".
            map[url.host] = cookies

            cookies.forEach { cookie ->
                q.cookie += "${cookie.name}=${cookie.value};"
            }
        }
    }
}
