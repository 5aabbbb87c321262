/*
 * Finds no-watermark video links for a page URL by posting it to a downloader site and scraping
 * the HTML it returns. extract trims the URL and reads the author, then calls fetchSessionParams,
 * which loads the downloader's home page and collects its hidden form inputs and the cookies that
 * response sets. Those inputs and that cookie string go with the POST to "/req/". Each result
 * block whose size text mentions "no watermark" becomes a DownloadOption that carries Referer and
 * Cookie headers for the later download. Failures inside the main flow are logged, and the
 * DownloadData comes back with isSuccess still false.
 */
package extractors

import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import app.download.DownloadData
import app.download.DownloadOption
import app.download.FileCategory
import app.download.UrlItem
import app.download.VideoSite
import app.download.WebSource
import logging.ErrorLogger
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import analytics.AnalyticsCounters
import app.media.MediaStoreUtils
import app.utils.UserAgents
import java.text.DecimalFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

class NoWatermarkSource : SiteExtractor {
    private val downloaderHost = VideoSite.TTDOWNLOADER.source
    private val tiktokHost = VideoSite.TIKTOK.source

    override val site: WebSource
        get() = downloaderHost

    override suspend fun extract(url: UrlItem, livePhoto: Boolean): DownloadData {
        val downloadOptions: ArrayList<DownloadOption> = ArrayList()
        // The object starts with isSuccess false and no options, and every early return hands it
        // back in that state.
        val downloadData = DownloadData(url.pageUrl, "", "", "", 0, null, downloadOptions, false)
        val refererVal = downloaderHost.baseUrl + "/"
        url.pageUrl = if (url.pageUrl.indexOf("?") > -1) {
            url.pageUrl.substring(0, url.pageUrl.indexOf("?"))
        } else {
            url.pageUrl
        }
        try {
            url.pageUrl = MediaStoreUtils.cleanUrl(url.pageUrl)
            val fullName = MediaStoreUtils.parseAuthor(url.pageUrl)
            // Index 0 goes to webId and index 1 to authorName, and both are used to build the
            // title further down.
            val webId = fullName[0]
            val authorName = fullName[1]
            val client = AnalyticsCounters.httpClient.newBuilder().apply {
                connectTimeout(8, TimeUnit.SECONDS)
                readTimeout(10, TimeUnit.SECONDS)
            }.build()

            // This must run before the POST, because the hidden form values and the cookie belong
            // to the same session on the downloader site.
            val params = fetchSessionParams()
            val sessionInfo = params.first
            val cookie = params.second

            val requestBuilder: Request.Builder = Request.Builder().apply {
                header("User-Agent", UserAgents.userAgent)
                header("Referer", refererVal)
                header("Cookie", cookie)
                header("cache-control", "no-cache")
                url("${downloaderHost.baseUrl}/req/")
            }

            val body: FormBody.Builder = FormBody.Builder()
            body.add("url", url.pageUrl)
            // Every hidden input from the home page form is sent as a form field next to "url",
            // under its own name.
            sessionInfo.keys().forEach {
                body.add(it, sessionInfo.getString(it))
            }

            requestBuilder.post(body.build())

            // Execute the request and get the response
            val response = client.newCall(requestBuilder.build()).execute()
            // A non-2xx status returns the data with no options and isSuccess false.
            if (!response.isSuccessful) {
                response.close()
                return downloadData
            }
            val document: Document = Jsoup.parse(response.body?.string())
            response.body?.close()
            val contentItems = document.select("div.result")
            // With no "div.result" blocks there is nothing to offer, so the data returns
            // unfinished.
            if (contentItems.size < 1) {
                return downloadData
            }

            for ((index, item) in contentItems.withIndex()) {
                // Each block has its own try, so one malformed block is logged and skipped without
                // losing the options already collected.
                try {
                    val size = item.select("div.size").first()?.text() ?: ""
                    if (size.lowercase(Locale.ENGLISH).contains("no watermark")) {
                        val link = item.select(".download-link").attr("href")
                        val finalLink = if (URLUtil.isHttpUrl(link) || URLUtil.isHttpsUrl(link)) {
                            link
                        } else {
                            if (!link.contains(downloaderHost.baseUrl)) {
                                "${downloaderHost.baseUrl}$link"
                            } else {
                                "https://$link"
                            }
                        }
                        var fileExtension = ""
                        try {
                            fileExtension = MimeTypeMap.getFileExtensionFromUrl(finalLink)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                        // Any extension other than "mp4", including an empty one, is replaced by
                        // "mp4", so every option is labelled mp4.
                        fileExtension = if (arrayOf("mp4").contains(fileExtension)) {
                            fileExtension
                        } else {
                            "mp4"
                        }

                        // Numbers the options by their position in the list, giving "01" for the
                        // first and "02" for the second, while a tenth would read "010".
                        val qualityVal = "MP4 - No Watermark 0${downloadOptions.size + 1}"
                        // With the constant 0L the kilobyte branch gives "0KB". The megabyte
                        // format is used only if the conversion to Int throws.
                        val fileSize: String = 0L.let {
                            try {
                                // Format the size in kilobytes
                                val sizeBytes = it.toInt()
                                "${sizeBytes / 1024}KB"
                            } catch (e: Exception) {
                                // On failure, format the size in megabytes instead
                                ErrorLogger.d(e)
                                val sizeKb = it.toDouble() / (1024 * 1024)
                                DecimalFormat("0.0#").format(sizeKb) + "MB"
                            }
                        }
                        var fType = FileCategory.VIDEO.fileType
                        // The download of this link can send the same Referer and session cookie
                        // that the scrape used.
                        val resHeader = JSONObject().apply {
                            put("Referer", refererVal)
                            put("Cookie", cookie)
                        }
                        downloadOptions.add(
                            DownloadOption(
                                finalLink,
                                qualityVal,
                                fType,
                                fileExtension, fileSize,
                                0, "",
                                resHeader
                            )
                        )
                    }
                } catch (e: Exception) {
                    ErrorLogger.d(e)
                }
            }

            downloadData.webId = authorName
            // For webId "abc" and authorName "Ann" the title is "@abc Ann". An empty webId gives a
            // random UUID as the title instead.
            downloadData.title = if (webId.isNotEmpty()) "@$webId $authorName" else UUID.randomUUID().toString()

            downloadData.imageUrl = ""
            downloadData.duration = 0
            downloadData.durationStr = 0L.let {
                var dur = ""
                // Values of 1 ms or less give an empty string, and the 0L used here gives "". For
                // 3725000 ms the steps give 1 hour, 2 minutes and 5 seconds, shown as "1:2:05".
                if (it > 1) {
                    val hours = (it / 3600000).toInt()
                    val minutes = it % 3600000
                    val mins = (minutes / 60000).toInt()
                    val seconds = (minutes % 60000 / 1000).toInt()
                    if (hours > 0) {
                        dur += "$hours:"
                    }
                    dur += "$mins:${if(seconds < 10) "0$seconds" else seconds}"
                }

                dur
            }

            downloadData.downloadOptions = downloadOptions
            downloadData.isSuccess = true
        } catch (e: Exception) {
            ErrorLogger.d(e)
        }

        return downloadData
    }

    override val fallbackSite: WebSource
        get() = tiktokHost

    private fun fetchSessionParams(): Pair<JSONObject, String> {
        var cookie = ""
        // The store keeps the latest cookie list for each host, so redirects within the same
        // session send those cookies back.
        val cookieStore: HashMap<String, List<Cookie>> = HashMap()
        val cookieJar = object : CookieJar {
            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                return cookieStore[url.host] ?: ArrayList()
            }

            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                cookieStore[url.host] = cookies
                cookies.forEach {
                    // Every cookie the home page request receives is appended, for example
                    // "a=1;b=2;", and this string becomes the Cookie header of the POST.
                    cookie += "${it.name}=${it.value};"
                }
            }
        }

        val client = AnalyticsCounters.httpClient.newBuilder().apply {
            connectTimeout(8, TimeUnit.SECONDS)
            readTimeout(10, TimeUnit.SECONDS)
            cookieJar(cookieJar)
        }.build()
        val requestBuilder: Request.Builder = Request.Builder().apply {
            header("User-Agent", UserAgents.userAgent)
            header("Referer", "${downloaderHost.baseUrl}/")
            header("cache-control", "no-cache")
            url(downloaderHost.baseUrl)
        }

        // Execute the request and get the response
        val response = client.newCall(requestBuilder.build()).execute()
        val document: Document = Jsoup.parse(response.body?.string())
        response.body?.close()
        // Only the first "form.relative" is read. If it is missing, the returned JSON is empty and
        // the POST carries only "url".
        val items = document.select("form.relative").first()?.select("input[type='hidden']")
        val json = JSONObject()

        items?.let {
            for (item in it) {
                val name  = item.attr("name")
                // If two inputs share a name, the later value overwrites the earlier one.
                json.put(name, item.attr("value"))
            }
        }

        return Pair(json, cookie)
    }

}
