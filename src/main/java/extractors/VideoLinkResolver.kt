/*
 * Resolves a video page URL into downloadable MP4 options by scraping a third-party download site.
 * fetchFormParams loads the site's landing page through a capturing cookie jar and returns the
 * submit form's input name/value pairs plus one concatenated cookie string. extract first trims
 * the page URL and reads the author id and name, then reuses both values from fetchFormParams in a
 * POST to the download endpoint. It turns each result link whose text mentions MP4 into a
 * DownloadOption carrying the same Referer and Cookie. Any exception is logged, and the
 * DownloadData built up front comes back without isSuccess being set to true.
 */
package extractors

import android.webkit.URLUtil
import app.download.DownloadData
import app.download.DownloadOption
import app.download.FileCategory
import app.download.FileType
import app.download.UrlItem
import app.download.VideoSite
import app.download.WebSource
import app.utils.UserAgents
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import logging.ErrorLogger
import org.json.JSONObject
import org.jsoup.Jsoup
import analytics.AnalyticsCounters
import app.media.MediaStoreUtils
import java.text.DecimalFormat
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 1. Loads the site's landing page to collect the submit form's fields and cookies.
 * 2. POSTs to `/download` with the video URL and those form fields.
 * 3. Parses the result page for MP4 download links and the thumbnail.
 * 4. Returns a [DownloadData] with the found download options.
 */
class VideoLinkResolver : SiteExtractor {

    /**
     * Its baseUrl is the root for the landing page, the /download endpoint, the Referer and
     * relative link resolution.
     */
    override val site: WebSource = VideoSite.MUSICALLYDOWN.source
    override val fallbackSite: WebSource = VideoSite.TIKTOK.source

    override suspend fun extract(
        urlItem: UrlItem,
        needLogin: Boolean
    ): DownloadData {
        // The same list object goes into downloadData now and is assigned again at the end, so
        // options added in the loop appear in the result.
        val options = mutableListOf<DownloadOption>()
        val downloadData = DownloadData(urlItem.pageUrl, "", "", "", 0, null, options, false)
        // The slash-terminated root is sent as Referer on the POST and stored in every option's
        // headers.
        val pageHost = "${site.baseUrl}/"
        // Strip the query string
        val qIndex = urlItem.pageUrl.indexOf("?")
        // This mutates urlItem, so the caller also sees the trimmed URL; "a/b?x=1" becomes "a/b".
        if (qIndex > -1) urlItem.pageUrl = urlItem.pageUrl.substring(0, qIndex)

        try {
            urlItem.pageUrl = MediaStoreUtils.cleanUrl(urlItem.pageUrl)
            var nickname: String
            var uniqueId: String
            // Index 0 is read as the unique id and index 1 as the nickname; a list shorter than
            // two throws, and the outer catch logs it.
            MediaStoreUtils.parseAuthor(urlItem.pageUrl).apply {
                uniqueId = get(0)
                nickname = get(1)
            }
            // This must run before the POST, because the cookie header and the hidden form values
            // come from the landing page.
            val (formFields, cookieHeader) = fetchFormParams()

            // A derived client keeps the shared client's setup but uses 8 second connect and 10
            // second read timeouts.
            val http = AnalyticsCounters.httpClient.newBuilder()
                .connectTimeout(8L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .build()
            val req = Request.Builder().apply {
                header("User-Agent", UserAgents.userAgent)
                header("Referer", pageHost)
                header("Cookie", cookieHeader)
                header("cache-control", "no-cache")
                url("${site.baseUrl}/download")

                // Build form body; POST url first, then the landing page's form fields
                val formBody = FormBody.Builder()
                formBody.add("url", urlItem.pageUrl)
                // Landing-form inputs are appended after "url", and an input with an empty value
                // is sent with the page URL instead.
                formFields.keys().forEach { key ->
                    val v = formFields.getString(key)
                    formBody.add(key, if (v.isNullOrEmpty()) urlItem.pageUrl else v)
                }
                post(formBody.build())
            }.build()
            val res = http.newCall(req).execute()
            // A non-2xx reply is closed and the empty result is returned.
            if (!res.isSuccessful) {
                res.close()
                return downloadData
            }

            val body = res.body
            val doc = Jsoup.parse(body?.string())
            body?.close()
            // With no matching link elements, there is nothing to offer and the empty result is
            // returned.
            val linkEles = doc.select(".col.s12.l8 .waves-effect")
            if (linkEles.size < 1) return downloadData

            // Without a unique id, the title is a random UUID; otherwise it is "@id nickname".
            val placeHolderTitle = UUID.randomUUID().toString()
            var title = placeHolderTitle
            if (uniqueId.isNotEmpty()) title = "@$uniqueId $nickname"


            /**
             * Thumbnail
             * */
            var thumbUrl = ""
            try {
                // A page without .responsive-img throws on index 0, which is logged, and the
                // thumbnail stays empty.
                thumbUrl = doc.select(".responsive-img")[0].attr("src")
            } catch (e: Exception) {
                ErrorLogger.log(e)
            }


            /**
             * Make Download Options
             * */
            for (i in 0 until linkEles.size) {
                try {
                    val ele = linkEles[i]
                    // English-locale uppercasing keeps the "MP4" match independent of the device
                    // locale's casing rules.
                    val eleText = ele.text().uppercase(Locale.ENGLISH)
                    var fileType: FileType? = null
                    var fileExt: String? = null
                    if (eleText.contains("MP4")) {
                        fileType = FileCategory.VIDEO.fileType; fileExt = "mp4"
                    }
                    // Elements whose text lacks MP4 leave fileType null and are skipped.
                    val noNullFileType = fileType ?: continue
                    val noNullFileExt = fileExt ?: continue
                    var linkUrl = ele.attr("href")
                    if (!URLUtil.isHttpUrl(linkUrl) && !URLUtil.isHttpsUrl(linkUrl)) {
                        linkUrl = if (!linkUrl.contains(site.baseUrl)) "${site.baseUrl}$linkUrl"
                        else "https://$linkUrl"
                    }
                    // A link URL already in options is skipped, so repeated anchors yield one
                    // option.
                    val isDuplicate = options.indexOfFirst { it.downloadUrl == linkUrl }
                    if (isDuplicate > -1) continue
                    // The number is options.size + 1 after a literal 0, so the third kept option
                    // gets "03" and the tenth "010".
                    var fileTitle = "MP4 - No Watermark 0${(options.size + 1)}"
                    if (noNullFileType.isAudio()) fileTitle = "MP3 -  0${(options.size + 1)}"

                    // Content Length
                    val contentLength: Long = 0L
                    // Integer division gives whole kilobytes; 2048 bytes gives "2KB".
                    var fileSizeStr = try {
                        "${(contentLength / 1024).toInt()}KB"
                    } catch (e: Exception) {
                        ErrorLogger.log(e)
                        "${DecimalFormat("0.0#").format(contentLength.toDouble() / (1024 * 1024))}MB"
                    }

                    // These headers let the later download repeat the same session and referrer.
                    val headers = JSONObject()
                    headers.put("Referer", pageHost)
                    headers.put("Cookie", cookieHeader)
                    val downloadOption =
                        DownloadOption(
                            linkUrl,
                            fileTitle,
                            noNullFileType,
                            noNullFileExt,
                            fileSizeStr,
                            contentLength,
                            "",
                            headers,
                            if (noNullFileType.isVideo()) thumbUrl else ""
                        )
                    options.add(downloadOption)
                } catch (e: Exception) {
                    // A failure on one element is logged and only that element is skipped.
                    ErrorLogger.log(e)
                }
            }

            downloadData.apply {
                // The web id is "id_nickname", or just the nickname when the id is empty.
                webId = if (uniqueId.isNotEmpty()) "${uniqueId}_$nickname"
                else nickname
                this.title = title
                this.imageUrl = thumbUrl

                var durationParsed = 0L
                this.duration = durationParsed.toInt()
                var durationFinalStr = ""
                // Milliseconds are split into hours, minutes and seconds: 3,725,000 ms gives hr 1,
                // a remainder of 125,000 (2 minutes) and then 5,000 (5 seconds), so "1:2:05", with
                // minutes not zero-padded.
                if (durationParsed > 1L) {
                    val hr = (durationParsed / (1000 * 60 * 60)).toInt()
                    val min = durationParsed % (1000 * 60 * 60)
                    val sec = min % (1000 * 60)
                    val secInt = (sec / 1000).toInt()
                    durationFinalStr =
                        "${if (hr > 0) "$hr:" else ""}${min.toInt() / (60 * 1000)}:${if (secInt < 10) "0$secInt" else "$secInt"}"
                }
                this.durationStr = durationFinalStr

                this.downloadOptions = options
                // The success flag is set only here, after every earlier step has finished without
                // throwing.
                isSuccess = true
            }
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        return downloadData
    }

    private fun fetchFormParams(): Pair<JSONObject, String> {
        // Cookies are kept per host for the jar, while cookieBuilder collects each cookie's string
        // form followed by ";".
        val cookieStore = HashMap<String, List<Cookie>>()
        var cookieBuilder = ""
        val cookieJar = object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                // Each response replaces that host's stored list, but the string keeps growing
                // across responses.
                cookieStore[url.host] = cookies
                for (x in cookies) cookieBuilder += "$x;"
            }

            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                // Hosts with no saved cookies get an empty list.
                return cookieStore[url.host] ?: mutableListOf()
            }
        }
        val responseDoc = AnalyticsCounters.httpClient.newBuilder()
            .connectTimeout(8L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .cookieJar(cookieJar)
            .build().let { http ->
                val req = Request.Builder().apply {
                    header("User-Agent", UserAgents.userAgent)
                    header("Referer", "${site.baseUrl}")
                    header("cache-control", "no-cache")
                    header("Connection", "keep-alive")
                    url("${site.baseUrl}")
                }.build()
                // The status is not checked, so whatever body comes back is parsed.
                val res = http.newCall(req).execute()
                val body = res.body
                val document = Jsoup.parse(body?.string())
                body?.close()
                document
            }

        val form =
            responseDoc.select("#submit-form")
                .first()
        val inputFields = form?.select("input")
        val formData = JSONObject()
        inputFields?.forEach {
            // JSONObject.put overwrites, so the last input with a given name supplies its value.
            formData.put(it.attr("name"), it.attr("value"))
        }

        return Pair(formData, cookieBuilder)
    }
}
