/*
 * Turns a TikTok page URL into download options by going through the TikMate web service. It first
 * loads the TikMate home page with a client whose cookie jar records every cookie, and reads the
 * hidden fields of the get_video form. It then posts those fields plus the shortened page URL to
 * abc.php, using the same client. The JSON reply holds HTML whose "download server" buttons become
 * MP4 options that carry the same Referer and Cookie headers. A title is taken from the page, from
 * the author parsed from the URL, or from a random UUID.
 */
package extractors

import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import analytics.AnalyticsCounters
import app.download.DownloadData
import app.download.DownloadOption
import app.download.FileCategory
import app.download.UrlItem
import app.download.VideoSite
import app.download.WebSource
import app.media.MediaStoreUtils
import app.utils.UserAgents
import logging.ErrorLogger
import kotlin.jvm.internal.Ref
import java.text.DecimalFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.jsoup.Jsoup

class TikMateScraper : SiteExtractor {

    /**
     * TikMate is the main site and TikTok the fallback; both come from VideoSite constants read
     * when the instance is created.
     */
    override val site: WebSource
        get() = tikmateSite

    override val fallbackSite: WebSource
        get() = tiktokSite

    private val tikmateSite: WebSource = VideoSite.TIKMATE.source

    private val tiktokSite: WebSource = VideoSite.TIKTOK.source

    // Keeps cookies per host and collects every received cookie into one Cookie header string.
    class CookieStore(private val cookieMap: HashMap<String, List<Cookie>>, private val cookieRef: Ref.ObjectRef<String>) : CookieJar {

        /**
         * The host's whole cookie list is replaced by each response's list, while the shared
         * string only grows, so two responses setting "a=1" give "a=1;a=1;".
         */
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            cookieMap.put(url.host, cookies)
            for (cookie in cookies) {
                cookieRef.element += cookie.name + "=" + cookie.value + ";"
            }
        }

        /**
         * An unknown host gets an empty list, so the jar attaches no cookies for it.
         */
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            return cookieMap.get(url.host) ?: mutableListOf()
        }
    }

    override suspend fun extract(pageContent: UrlItem, isAdult: Boolean): DownloadData {
        val downloadOptions = mutableListOf<DownloadOption>()

        // Starts as a failed result; every early return hands back this object with isSuccess
        // still false.
        val downloadData = DownloadData(
            pageUrl = pageContent.pageUrl,
            imageUrl = "",
            webId = "",
            title = "",
            duration = 0,
            durationStr = null,
            downloadOptions = downloadOptions,
            isSuccess = false
        )

        val tikmateReferer = "${tikmateSite.baseUrl}/"
        var tiktokurl = pageContent.pageUrl
        // Drops the query string, so ".../video/123?lang=en" becomes ".../video/123"; the caller's
        // UrlItem is changed in place.
        val queryIndex = tiktokurl.indexOf("?")
        if (queryIndex > -1) {
            tiktokurl = tiktokurl.substring(0, queryIndex)
        }
        pageContent.pageUrl = tiktokurl
        try {
            pageContent.pageUrl = MediaStoreUtils.cleanUrl(pageContent.pageUrl)
            val nameProfile = MediaStoreUtils.parseAuthor(pageContent.pageUrl)
            // Index 0 is read as the user id and index 1 as the user name; both feed only the
            // title fallback and webId.
            val userId = nameProfile[0]
            val userName = nameProfile[1]

            // Must run before the POST, since it supplies the hidden fields, the cookie string and
            // the client whose jar holds that session.
            val formData = fetchFormData()
            val formParameter = formData.first
            val cookies = formData.second
            val pageRequestBody = formData.third

            val pageRequest = Request.Builder()
                .header("User-Agent", UserAgents.userAgent)
                .header("Referer", tikmateReferer)
                .header("Cookie", cookies)
                .header("cache-control", "no-cache")
                .url(tikmateSite.baseUrl + "/abc.php")

            val formBody = FormBody.Builder()
            formBody.add("url", pageContent.pageUrl)
            // Hidden fields are added after "url", so a hidden field also named "url" would be
            // sent as a second value.
            for (key in formParameter.keys()) {
                formBody.add(key, formParameter.getString(key))
            }

            pageRequest.post(formBody.build())

            val pageResponse = pageRequestBody.newCall(pageRequest.build()).execute()
            // A non-2xx reply is closed and the unfinished result is returned.
            if (!pageResponse.isSuccessful) {
                pageResponse.close()
                return downloadData
            }

            val pageContentString = pageResponse.body?.string()
            // The body must be a JSON object with a "data" string of HTML; a missing key or a
            // non-JSON body throws into the outer catch.
            val jsonObj = JSONObject(pageContentString)
            val pageDoc = Jsoup.parse(jsonObj.getString("data"))
            pageResponse.body?.close()

            val pageLinks = pageDoc.select(".videotikmate-right .abutton")

            // With no buttons there is nothing to offer, so the result stays unsuccessful.
            if (pageLinks.size < 1) {
                return downloadData
            }

            for (o in pageLinks) {
                // Each button gets its own try, so a bad entry is reported and skipped while the
                // rest are kept.
                try {
                    val a = o
                    val itemName = a.select("span span").first()?.text() ?: ""
                    // Only buttons whose label contains "download server", in any case, are kept.
                    if (itemName.lowercase(Locale.ENGLISH).contains("download server")) {
                        var itemUrl = a.attr("href")
                        if (!URLUtil.isHttpUrl(itemUrl) && !URLUtil.isHttpsUrl(itemUrl)) {
                            itemUrl = if (itemUrl.contains(tikmateSite.baseUrl))
                                "https://$itemUrl"
                            else
                                "${tikmateSite.baseUrl}$itemUrl"
                        }

                        val allowedImageExtensions = arrayOf("mp4")

                        val mediaExt = try {
                            itemUrl?.let {
                                MimeTypeMap.getFileExtensionFromUrl(itemUrl)
                            } ?: ""
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }

                        // Any extension other than mp4, including an empty one, falls back to
                        // "mp4".
                        val ext = if (mediaExt in allowedImageExtensions)
                            mediaExt
                        else
                            "mp4"
                        // Numbering comes from the list size, so links are labelled "01", "02", …
                        // and the tenth is "010".
                        val name = "MP4 - No Watermark 0${downloadOptions.size + 1}"
                        // The size is unknown, so fileSize is 0 and the size text derived from 0
                        // is "0KB".
                        val opt = DownloadOption(
                            downloadUrl = itemUrl,
                            label = name,
                            fileType = FileCategory.VIDEO.fileType,
                            fileExt = ext,
                            fileSizeStr = 0L.let { fileSize ->
                                try {
                                    "${(fileSize / 1024).toInt()}KB"
                                } catch (e: Exception) {
                                    ErrorLogger.report(e)
                                    "${DecimalFormat("0.0#").format(fileSize / 1048576.0)}MB"
                                }
                            },
                            fileSize = 0L,
                            resolution = "",
                            requestHeaders = JSONObject().apply {
                                // Referer and Cookie from the form step go with each option, so
                                // the later download repeats the same session.
                                put("Referer", tikmateReferer)
                                put("Cookie", cookies)
                            }
                        )
                        downloadOptions.add(opt)
                    }
                } catch (e: Exception) {
                    ErrorLogger.report(e)
                }
            }

            // Title order is the page caption, then "@userId userName" when a user id was parsed,
            // then a random UUID, so the title is never empty.
            var title = try {
                pageDoc.select(".videotikmate-middle p span").first()?.text() ?: ""
            } catch (e: Exception) {
                ""
            }
            if (title.isEmpty() && userId.isNotEmpty())
                title = "@$userId $userName"
            if (title.isEmpty())
                title = UUID.randomUUID().toString()

            downloadData.title = title
            // webId holds the parsed user name.
            downloadData.webId = userName
            downloadData.imageUrl = ""
            downloadData.duration = 0
            // No duration is known, so durationStr stays empty.
            var durationStr = ""
            if (0L > 1) {
                val hours = (0L / (1000 * 60 * 60)).toInt()
                val minutes = ((0L % (1000 * 60 * 60)).toInt() / (1000 * 60))
                val seconds = (((0L % (1000 * 60 * 60)) % (1000 * 60)) / 1000).toInt()
                if (hours > 0) {
                    durationStr = "$hours:"
                }
                durationStr += "$minutes:${if (seconds < 10) "0$seconds" else seconds}"
            }
            downloadData.durationStr = durationStr
            downloadData.downloadOptions = downloadOptions
            // Success is set even when no button matched; downloadOptions is then empty.
            downloadData.isSuccess = true
            return downloadData
        } catch (e: Exception) {
            // Any network or parsing exception is reported, and the partly filled result is
            // returned with isSuccess false.
            ErrorLogger.report(e)
        }

        return downloadData
    }

    /**
     * The client is returned with the fields and cookie string because its jar holds the session
     * cookies that the later POST needs.
     */
    private fun fetchFormData(): Triple<JSONObject, String, OkHttpClient> {
        // Ref.ObjectRef lets the jar append to a string that this method reads after the request.
        val cookieRef = Ref.ObjectRef<String>()
        cookieRef.element = ""
        val cookieMap = HashMap<String, List<Cookie>>()
        val cookieStore = CookieStore(cookieMap, cookieRef)

        // Built from the shared client so its settings carry over, with shorter timeouts and a
        // cookie jar for this call only.
        val pageRequestBody = AnalyticsCounters.httpClient.newBuilder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .cookieJar(cookieStore)
            .build()

        val pageRequest = Request.Builder()
            .header("User-Agent", UserAgents.userAgent)
            .header("Referer", "${tikmateSite.baseUrl}/")
            .header("cache-control", "no-cache")
            .url(tikmateSite.baseUrl)

        // The status is not checked here; the body is parsed whatever it holds.
        val pageResponse = pageRequestBody.newCall(pageRequest.build()).execute()

        val pageDoc = Jsoup.parse(pageResponse.body?.string())
        pageResponse.body?.close()

        val elements = pageDoc.select("form#get_video").first()?.select("input[type='hidden']")
        val formParameter = JSONObject()

        // If the form is absent the parameters stay empty, and the POST carries only "url".
        if (elements != null) {
            for (n in elements) {
                val key = n.attr("name")
                val value = n.attr("value")
                formParameter.put(key, value)
            }
        }
        return Triple(formParameter, cookieRef.element, pageRequestBody)
    }

}
