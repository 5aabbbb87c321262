/*
 * Looks up downloadable media for a page URL through a downloader web page and turns the links it
 * returns into download options. fetchMedia strips the query from the item's URL and picks a base
 * URL by source. It then calls fetchCsrfToken, which GETs that base page for a csrfmiddlewaretoken
 * input and any cookies, and POSTs the page URL back as a form. The reply HTML is searched in
 * order: a main download container, then preview cards, then table rows, so the order of options
 * follows that order. The item's cookie field is shared state: fetchCsrfToken fills it through a
 * cookie jar, and later calls reuse it.
 */
package extractors

import java.util.HashMap
import okhttp3.CookieJar
import okhttp3.Cookie
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import analytics.AnalyticsCounters
import app.utils.UserAgents
import logging.ErrorLogger
import app.media.MediaStoreUtils
import org.jsoup.Jsoup

object MediaFetcher {
    /**
     * Base URL used for every source except LIKEE and MXTAKATAK, which get their own downloader
     * base URLs.
     */
    val defaultSite = app.download.VideoSite.BOTDOWNLOADER.source

    /**
     * Failures inside are caught and logged, and whatever was filled so far is returned; isSuccess
     * is set only on the path where the POST answered with a 2xx status.
     */
    fun fetchMedia(
        item: app.download.UrlItem,
        source: app.download.WebSource
    ): app.download.DownloadData {
        val downloads = mutableListOf<app.download.DownloadOption>()
        // The result is built before the query is stripped, so data keeps the URL exactly as
        // passed; downloads is the same list that later steps fill in place.
        val data = app.download.DownloadData(
            item.pageUrl, "", "", "", 0, null, downloads, false
        )

        var pageUrl = item.pageUrl
        // Drops everything from the first "?", e.g. "a/b?c=1" becomes "a/b"; item.pageUrl is
        // overwritten, so the caller sees the stripped URL too.
        val exIndex = pageUrl.indexOf("?")
        if (exIndex > -1) pageUrl = pageUrl.substring(0, exIndex)
        item.pageUrl = pageUrl

        try {
            var baseUrl = defaultSite.baseUrl
            if (source == app.download.VideoSite.LIKEE.source)
                baseUrl = app.download.VideoSite.BOTDOWNLOADER_LIKEE.source.baseUrl
            else if (source == app.download.VideoSite.MXTAKATAK.source)
                baseUrl = app.download.VideoSite.BOTDOWNLOADER_MXTAKATAK.source.baseUrl
            // Each call builds its own client from the shared httpClient, with an 8 second connect
            // timeout and a 10 second read timeout.
            val builder = AnalyticsCounters.httpClient.newBuilder()
            builder.connectTimeout(8, java.util.concurrent.TimeUnit.SECONDS)
            builder.readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
            val client = builder.build()
            val request = Request.Builder().apply {
                header("User-Agent", UserAgents.userAgent)
                header("Referer", "$baseUrl/")
                header("cache-control", "no-cache")
                // The form is posted to the base URL itself; the body is attached at the post call
                // below.
                url(baseUrl)
            }
            // Fallback token, used when the page token cannot be fetched
            var csrf = "oGQSaliq8nGFPikK7DGUMZWLJMl0LsQkYKA0pdQ89jcSYSmVJ4pc1JAAJHeuTNr7"
            // The initial token survives only if fetchCsrfToken throws; a non-2xx answer returns
            // an empty pair, which replaces it with an empty string and adds no Cookie header.
            try {
                val tokenData = fetchCsrfToken(item, baseUrl)
                csrf = tokenData.first
                val cookie = tokenData.second
                if (cookie.isNotEmpty())
                    request.header("Cookie", cookie)
            } catch (e: Exception) {
                ErrorLogger.logError(e)
            }
            val download = item.pageUrl
            // The page URL goes in the "download" field; LIKEE and MXTAKATAK sources also send
            // is_watermark=True.
            val body = FormBody.Builder().apply {
                add("download", download)
                add("csrfmiddlewaretoken", csrf)
                if (source == app.download.VideoSite.LIKEE.source) {
                    add("is_watermark", "True")
                } else if (source == app.download.VideoSite.MXTAKATAK.source) {
                    add("is_watermark", "True")
                }
            }.build()
            request.post(body)

            val call = client.newCall(request.build())
            val response = call.execute()
            // On a non-2xx status the response is closed and nothing is parsed, so the data comes
            // back with no options and isSuccess false.
            if (!response.isSuccessful) response.close()
            if (response.isSuccessful) {
                val html = response.body?.string()
                response.body?.close()
                // Whitelist of extensions; any link whose resolved extension is not one of these
                // five is dropped.
                val fileTypes = arrayOf("mp4", "jpg", "jpeg", "gif", "png")
                val doc = Jsoup.parse(html)

                try {
                    // Only the first container is used; if none exists, downloadUrl is empty and
                    // the empty-URL check throws, so the search moves on to the cards.
                    val container = doc.select(".down_file_container").first()
                    try {
                        val title = container?.selectFirst("h3")?.text()
                        if (title != null) {
                            data.title = title
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    val downloadUrl =
                        container?.select("a#main_down_btn")?.attr("href")
                            ?: ""
                    // If the container has no span, get(0) throws and the main option is skipped;
                    // the outer catch logs it.
                    val downloadLabel = container?.select("span")?.get(0)?.text() ?: ""
                    val ext = MediaStoreUtils.extractExt(downloadUrl)
                    if (downloadUrl.isEmpty()) throw Exception("empty download url")
                    // Type defaults to image and becomes video only when fileTypeOf maps the
                    // resolved extension to the video category.
                    var type = app.download.FileCategory.IMAGE.fileType

                    var realExt = ext
                    try {
                        // For LINKEDIN links with an unlisted extension, a "mp4-" prefix maps to
                        // mp4 and a "/image" prefix maps to jpeg, e.g. "mp4-hd" becomes "mp4";
                        // other extensions stay unlisted and are dropped.
                        if (source == app.download.VideoSite.LINKEDIN.source && !fileTypes.contains(
                                ext
                            )
                        ) {
                            if (ext.startsWith("mp4-")) {
                                realExt = "mp4"
                            } else if (ext.startsWith("/image")) {
                                realExt = "jpeg"
                            }
                        }
                        val ft = MediaStoreUtils.fileTypeOf(realExt)
                        if (ft == app.download.FileCategory.VIDEO.fileType)
                            type = app.download.FileCategory.VIDEO.fileType
                    } catch (e: java.lang.Exception) {
                    }
                    // When present, this option is always first in the list, which the thumbnail
                    // pairing below depends on.
                    if (fileTypes.contains(realExt)) {
                        downloads.add(
                            app.download.DownloadOption(
                                downloadUrl,
                                downloadLabel,
                                type,
                                realExt,
                                "",
                                0,
                                ""
                            )
                        )
                    }
                } catch (e: java.lang.Exception) {
                    ErrorLogger.logError(e)
                }

                // Each preview card gives at most one option, taken from its first
                // a.download_button; a failing card is logged as a warning and the loop goes on.
                val cardElements = doc.select(".container .preview_box")
                try {
                    val cards = cardElements.iterator()
                    while (cards.hasNext()) {
                        val card = cards.next()
                        try {
                            val element = card.select("a.download_button").first()
                            val downloadUrl = element?.attr("href") ?: ""
                            val downloadLabel = element?.text() ?: ""
                            val ext = MediaStoreUtils.extractExt(downloadUrl)
                            if (downloadUrl.isEmpty()) throw Exception("empty download url")
                            var type = app.download.FileCategory.IMAGE.fileType

                            var realExt = ext
                            try {
                                if (source == app.download.VideoSite.LINKEDIN.source && !fileTypes.contains(
                                        ext
                                    )
                                ) {
                                    if (ext.startsWith("mp4-")) {
                                        realExt = "mp4"
                                    } else if (ext.startsWith("/image")) {
                                        realExt = "jpeg"
                                    }
                                }
                                val ft = MediaStoreUtils.fileTypeOf(realExt)
                                if (ft == app.download.FileCategory.VIDEO.fileType)
                                    type = app.download.FileCategory.VIDEO.fileType
                            } catch (e: java.lang.Exception) {
                            }
                            // Skips cards whose resolved extension is not whitelisted.
                            if (!fileTypes.contains(realExt)) continue
                            downloads.add(
                                app.download.DownloadOption(
                                    downloadUrl,
                                    downloadLabel,
                                    type,
                                    realExt,
                                    "",
                                    0,
                                    ""
                                )
                            )
                        } catch (e: java.lang.Exception) {
                            ErrorLogger.logWarning(e)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    ErrorLogger.logError(e)
                }

                // Table rows work like the cards, except the label comes from the row's first
                // cell; a row with no td throws and is skipped with a warning.
                val rowElements = doc.select(".table-responsive tbody tr")
                try {
                    val rows = rowElements.iterator()
                    while (rows.hasNext()) {
                        val row = rows.next()
                        try {
                            val element = row.select("a.table_down_btn").first()
                            val downloadUrl = element?.attr("href") ?: ""
                            val downloadLabel = row.select("td").get(0).text()
                            val ext = MediaStoreUtils.extractExt(downloadUrl)
                            if (downloadUrl.isEmpty()) throw Exception("empty download url")
                            var type = app.download.FileCategory.IMAGE.fileType

                            var realExt = ext
                            try {
                                if (source == app.download.VideoSite.LINKEDIN.source && !fileTypes.contains(
                                        ext
                                    )
                                ) {
                                    if (ext.startsWith("mp4-")) {
                                        realExt = "mp4"
                                    } else if (ext.startsWith("/image")) {
                                        realExt = "jpeg"
                                    }
                                }
                                val ft = MediaStoreUtils.fileTypeOf(realExt)
                                if (ft == app.download.FileCategory.VIDEO.fileType)
                                    type = app.download.FileCategory.VIDEO.fileType
                            } catch (e: java.lang.Exception) {
                            }
                            if (!fileTypes.contains(realExt)) continue
                            downloads.add(
                                app.download.DownloadOption(
                                    downloadUrl,
                                    downloadLabel,
                                    type,
                                    realExt,
                                    "",
                                    0,
                                    ""
                                )
                            )
                        } catch (e: java.lang.Exception) {
                            ErrorLogger.logWarning(e)
                        }
                    }
                } catch (e: java.lang.Exception) {
                    ErrorLogger.logError(e)
                }

                try {
                    // Pairing relies on list order: with [video, image], the image URL becomes the
                    // video's thumbnail and the data's image; if the first option is itself an
                    // image, it serves as the data's image.
                    if (downloads.size > 1 && (downloads.get(0).fileType == app.download.FileCategory.VIDEO.fileType && downloads.get(
                            1
                        ).fileType == app.download.FileCategory.IMAGE.fileType)
                    ) {
                        downloads.get(0).imageUrl = downloads.get(1).downloadUrl
                        data.imageUrl = downloads.get(1).downloadUrl
                    } else if (downloads.size > 0 && downloads.get(0).fileType == app.download.FileCategory.IMAGE.fileType) {
                        data.imageUrl = downloads.get(0).downloadUrl
                    }
                } catch (e: java.lang.Exception) {
                    ErrorLogger.logError(e)
                }

                try {
                    data.duration = 0
                    val millis = 0L
                    var timeStr = ""
                    if (millis > 1) {
                        val hours = (millis / (60 * 60 * 1000)).toInt()

                        var remain = millis % (60 * 60 * 1000)
                        val min = (remain / (60 * 1000)).toInt()
                        remain = remain % (60 * 1000)
                        val sec = (remain / (1000)).toInt()

                        timeStr += if (hours > 0) "$hours:" else ""
                        timeStr += "$min:"
                        timeStr += if (sec < 10) "0$sec" else "$sec"
                    }
                    data.durationStr = timeStr
                    data.downloadOptions = downloads
                    // Set even when no option was found, so callers must check downloadOptions as
                    // well as isSuccess.
                    data.isSuccess = true
                } catch (e: java.lang.Exception) {
                    ErrorLogger.logWarning(e)
                }
            }
        } catch (e: java.lang.Exception) {
            ErrorLogger.logWarning(e)
        }
        return data
    }

    /**
     * GETs the base page with a trailing slash and returns (token, cookie string); a non-2xx
     * answer returns ("", ""), and network errors propagate to the caller.
     */
    fun fetchCsrfToken(
        item: app.download.UrlItem,
        url: String
    ): Pair<String, String> {
        val builder = AnalyticsCounters.httpClient.newBuilder()
        builder.connectTimeout(8, java.util.concurrent.TimeUnit.SECONDS)
        builder.readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
        // The jar is installed only when the item has no cookie yet; otherwise the stored string
        // is sent as a header below.
        if (item.cookie.isEmpty()) {
            val cookieStore = HashMap<String, List<Cookie>>()
            // Records the cookies the page sets so they can be sent with the form post
            builder.cookieJar(object : CookieJar {

                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                    // Keyed by host, so a later response from the same host replaces the earlier
                    // list; each cookie is also appended to item.cookie as "name=value;", e.g.
                    // "a=1;b=2;".
                    cookieStore.put(url.host, cookies)
                    cookies.forEach {
                        item.cookie = item.cookie + it.name + "=" + it.value + ";"
                    }
                }

                override fun loadForRequest(url: HttpUrl): List<Cookie> {
                    // Hosts with no saved cookies get an empty list, so the first request goes out
                    // without cookies.
                    return cookieStore[url.host] ?: mutableListOf()
                }
            })
        }

        val client = builder.build()
        val requestBuilder = Request.Builder()

        requestBuilder.apply {
            header("User-Agent", UserAgents.userAgent)
            header("Referer", "$url/")
            header("cache-control", "no-cache")
            url("$url/")
        }
        // When the jar was just installed, item.cookie is still empty here, so this header only
        // carries cookies from an earlier call.
        if (item.cookie.isNotEmpty()) {
            requestBuilder.header("Cookie", item.cookie)
        }

        val call = client.newCall(requestBuilder.build())
        val response = call.execute()
        if (!response.isSuccessful) response.close()
        if (response.isSuccessful) {
            var csrfToken = ""
            val html = response.body?.string()
            response.body?.close()
            val doc = Jsoup.parse(html)
            // Takes the first matching hidden input; if there is none, the token stays empty but
            // the cookie is still returned.
            val csrfElement =
                doc.select("input[name=\"csrfmiddlewaretoken\"]").first()
            if (csrfElement != null) {
                csrfToken = csrfElement.attr("value") ?: ""
            }
            // item.cookie now includes any cookies the jar recorded during this request.
            return Pair(csrfToken, item.cookie)
        }
        return Pair("", "")
    }
}
