/*
 * Turns Instagram post, story, highlight and profile URLs into DownloadData by calling the site's
 * JSON endpoints with the caller's cookie. extract handles posts and hands story and highlight
 * links to extractDownloadUrlsForStory. That method first resolves the owner's id through
 * fetchUserIdAndUsername and then reads the reels_media feed. Other public methods fetch profile
 * pictures, search results, one user's story reel or the story tray, and place raw JSON in
 * extraDataJsonObj for the caller to read. Every request uses a fresh client from newClient and
 * reads its body once through readBody. A login redirect or a failed status sets needLogin, and
 * several methods rewrite the UrlItem's pageUrl in place.
 */
package extractors

import android.net.Uri
import android.webkit.MimeTypeMap
import app.download.DownloadData
import app.download.DownloadOption
import app.download.FileCategory
import app.download.FileType
import app.download.UrlItem
import app.download.VideoSite
import app.download.WebSource
import analytics.AnalyticsCounters
import logging.ErrorLogger
import app.utils.UserAgents
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

/**
 * Implements SiteExtractor and keeps no mutable fields, so each call's results live only in the
 * DownloadData it returns and in the UrlItem whose pageUrl it may rewrite.
 */
class InstagramExtractor2 : SiteExtractor {

    /**
     * Every Referer header and every option's stored request headers are built from this source's
     * baseUrl plus a trailing slash.
     */
    override val site: WebSource = VideoSite.INSTAGRAM.source
    /**
     * Points at the same source as site; in this class it is read only by fetchUserIdAndFullName
     * to build the profile URL.
     */
    override val fallbackSite: WebSource = VideoSite.INSTAGRAM.source

    /**
     * Returns the same DownloadData it creates. isSuccess becomes true only after the post JSON
     * has been parsed, and any exception is logged so the partly filled object is still returned.
     */
    override suspend fun extract(
        videoPageUrlItem: UrlItem,
        isFallback: Boolean,
    ): DownloadData {
        // The parse methods append to this list, which is also handed to the DownloadData
        // constructor, so options added before a failure stay visible.
        val videoDownloadUrls: ArrayList<DownloadOption> = arrayListOf()
        val downloadData =
            DownloadData(videoPageUrlItem.pageUrl, "", "", "", 0, null, videoDownloadUrls, false)
        val referer = site.baseUrl + "/"
        try {
            // Both story URL forms need the reels API rather than the post JSON, so they return
            // here before the URL is normalised; the checks match anywhere in the URL.
            if (videoPageUrlItem.pageUrl.contains("/stories/") || videoPageUrlItem.pageUrl.contains("/s/")) {
                val data = extractDownloadUrlsForStory(videoPageUrlItem)
                return data
            }

            //remove the query string from URL
            var url = videoPageUrlItem.pageUrl
            // Drops the query, so "…/p/ABC/?igsh=x" becomes "…/p/ABC/" and appending "?__a=1"
            // below yields a single query string.
            val indexParameterSymbolUrl = url.indexOf("?")
            if (indexParameterSymbolUrl > -1) {
                url = url.substring(0, indexParameterSymbolUrl)
            }
            // Maps a comments page onto its post URL and writes the result back into the item, so
            // the caller sees the normalised URL.
            videoPageUrlItem.pageUrl = url.replace("comments/", "")
            val client = newClient()
            // Sends a mobile browser user agent with the "?__a=1" suffix, and expects the response
            // body to be the JSON form of the post.
            val req = Request.Builder()
                    .addHeader(
                            "User-Agent",
                            "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 " +
                                    "(KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
                    )
                    .addHeader(
                            "Referer", referer
                    )
                    .url("${videoPageUrlItem.pageUrl}?__a=1")
            // The cookie header is added only when there is one, so anonymous requests carry no
            // empty Cookie header.
            if (videoPageUrlItem.cookie.isNotEmpty()) {
                req.addHeader("Cookie", videoPageUrlItem.cookie)
            }
            // OkHttp's execute blocks the calling thread until the response headers arrive, even
            // though this function is suspend.
            val res = client.newCall(req.build()).execute()
            if (res.isSuccessful) {
                // Uses the URL of the final request after any redirects; landing on a "/login/"
                // page means the session is required.
                val responseUrl = res.request.url.toString()
                if (responseUrl.contains("/login/")) {
                    downloadData.needLogin = true
                    res.close()
                    return downloadData
                }
                // A missing body ends extraction with isSuccess still false.
                val doc = readBody(res) ?: return downloadData
                val dataObj = JSONObject(doc)
                // A response without graphql.shortcode_media yields null here, which selects the
                // "items" parser below.
                val shortCodeMedia =
                        try{dataObj.getJSONObject("graphql").getJSONObject("shortcode_media")}catch (e: Exception){null}
                if (null != shortCodeMedia) {
                    try {
                        // If parseShortcode throws partway, the options it already appended stay
                        // in the list and parseItems appends after them. parseItems then needs an
                        // "items" array, or its exception reaches the outer catch.
                        parseShortcode(shortCodeMedia, videoDownloadUrls, referer, videoPageUrlItem.cookie, downloadData)
                    } catch (e: Exception) {
                        parseItems(dataObj, videoDownloadUrls, referer, videoPageUrlItem.cookie, downloadData)
                    }
                } else {
                    parseItems(dataObj, videoDownloadUrls, referer, videoPageUrlItem.cookie, downloadData)
                }
                downloadData.downloadOptions = videoDownloadUrls
                downloadData.isSuccess = true
            } else {
                // Every non-2xx status is reported as a login requirement, not as a distinct
                // error.
                downloadData.needLogin = true
                res.close()
            }
        } catch (e: Exception) {
            // Network, JSON and missing-key failures all end here, leaving isSuccess false.
            ErrorLogger.d(e)
        }
        return downloadData
    }

    /**
     * Has no outer try, so network, index and JSON exceptions propagate to the caller; when it is
     * reached from extract, they are caught and logged there.
     */
    suspend fun extractDownloadUrlsForStory(videoPageUrlItem: UrlItem): DownloadData {
        val videoDownloadUrls: ArrayList<DownloadOption> = arrayListOf()
        val downloadData =
            DownloadData(
                videoPageUrlItem.pageUrl,
                "",
                "",
                "",
                0,
                null,
                videoDownloadUrls,
                false
            )
        val referer = site.baseUrl + "/"
        val parsedUrl: Uri
        var storyMediaId: String? = null
        // "/s/" share links and "/highlights/" URLs take the highlight path, which resolves
        // redirects and asks for reels by highlight id.
        val highLightStory = videoPageUrlItem.pageUrl.contains("/s/") || videoPageUrlItem.pageUrl.contains("/highlights/")
        // story_media_id lives in the query string, so it must be read before the query is
        // stripped below.
        if (highLightStory) {
            parsedUrl = Uri.parse(videoPageUrlItem.pageUrl)
            storyMediaId = parsedUrl.getQueryParameter("story_media_id")
        }
        var url = videoPageUrlItem.pageUrl
        val indexParameterSymbolUrl = url.indexOf("?")
        if (indexParameterSymbolUrl > -1) {
            //remove the query string from URL
            url = url.substring(0, indexParameterSymbolUrl)
        }
        videoPageUrlItem.pageUrl = url
        // Follows redirects with a general browser user agent only to learn the final URL; for
        // example, a short "/s/" link resolves to a full highlights URL. The body is discarded.
        if (highLightStory) {
            val client = newClient(true)
            val req = Request.Builder()
                    .addHeader("Referer", referer)
                    .addHeader("User-Agent", UserAgents.userAgent)
                    .addHeader("cache-control", "no-cache")
                    .url(url)
            val res = client.newCall(req.build()).execute()
            // The redirect target replaces pageUrl, so the path split below works on the resolved
            // URL.
            videoPageUrlItem.pageUrl = res.request.url.toString()
            res.close()
        }
        val pathSegments = splitPath(videoPageUrlItem.pageUrl)
        val storyMediaExceptUserId = pathSegments[3]
        // A failed lookup is logged and turned into nulls, so it falls through to the empty-id
        // check below instead of escaping.
        val userIdObj: Pair<String?, String?> = try {
            fetchUserIdAndUsername(videoPageUrlItem)
        } catch (e: Exception) {
            ErrorLogger.d(e)
            Pair<String?, String?>(null, null)
        }
        val user_id = userIdObj.first ?: ""
        val username = userIdObj.second ?: ""
        // Without an owner id the reels request cannot be built, so the result is reported as
        // needing login.
        if (user_id.isEmpty()) {
            downloadData.isSuccess = false
            downloadData.needLogin = true
            return downloadData
        }
        // A highlight reel is requested as "highlight:<id>" using the path id, and a normal story
        // by the owner's numeric user id.
        val reelsUrl =
            if (highLightStory) "https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=highlight:$storyMediaExceptUserId" else "https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=$user_id"
        val client = newClient()
        val req = Request.Builder()
                .addHeader(
                        "User-Agent",
                        "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; " +
                                "scale=2.00; 750x1334) AppleWebKit/420+"
                )
                .addHeader(
                        "Referer", referer
                )
                .addHeader(
                        "X-IG-App-ID", "YOUR_IG_APP_ID"
                )
                .url(reelsUrl)
        if (videoPageUrlItem.cookie.isNotEmpty()) {
            req.addHeader("Cookie", videoPageUrlItem.cookie)
        }
        val res = client.newCall(req.build()).execute()
        // Either a failed status or a redirect to the login page ends the call with needLogin set.
        if (!res.isSuccessful || res.request.url.toString().contains("/login/")) {
            downloadData.isSuccess = false
            downloadData.needLogin = true
            res.close()
            return downloadData
        }
        val responseString = readBody(res) ?: return downloadData
        val dataObj = JSONObject(responseString)
        // Only the first reel in reels_media is read.
        val dataItems = dataObj.getJSONArray("reels_media").getJSONObject(0)
        val items = dataItems.getJSONArray("items")
        // For a highlight with story_media_id "X", items whose "id" differs are skipped and the
        // first match is added before the loop stops. With no story_media_id, every item is added.
        // For a normal story, only the item whose "pk" equals the path segment is added.
        for (i in 0 until items.length()) {
            val itemObj = items.getJSONObject(i)
            var itemAdd:JSONObject? = itemObj
            var endloop = false
            if (highLightStory) {
                endloop = true
                // With no requested media id, endloop is cleared so the loop keeps going and
                // collects the whole highlight.
                if (storyMediaId.isNullOrEmpty()) {
                    endloop = false
                } else if (itemObj.getString("id") != storyMediaId) {
                    itemAdd = null
                }
            } else {
                if (itemObj.getString("pk") != storyMediaExceptUserId) {
                    itemAdd = null
                } else {
                    endloop = true
                }
            }
            if (itemAdd != null) {
                addStoryItem(itemAdd, videoDownloadUrls, referer, videoPageUrlItem.cookie)
                if (endloop) {
                    break
                }
            }
        }
        // When exactly one option was collected, its preview becomes the page image; otherwise
        // imageUrl keeps its constructed value.
        try {
            if (videoDownloadUrls.size == 1) downloadData.imageUrl =
                videoDownloadUrls[0].imageUrl.takeUnless { it.isNullOrEmpty() } ?: downloadData.imageUrl
        } catch (e: Exception) {
        }
        // The non-null assertion throws if DownloadData carries no extra JSON object.
        downloadData.extraDataJsonObj!!.put("web_item_user_id", user_id)
        downloadData.webId = storyMediaExceptUserId
        downloadData.duration = 0
        // formatDuration returns an empty string for 0, because every value up to 1 ms is treated
        // as no duration.
        downloadData.durationStr = formatDuration(0)
        downloadData.title = username
        downloadData.downloadOptions = videoDownloadUrls
        downloadData.isSuccess = true
        try {
            // The reel title replaces the username set above, even when it is the empty string
            // from optString. If the reel also lacks user.username, the exception is logged and
            // the title stays empty.
            downloadData.title = dataItems.optString("title", "")
            if (downloadData.title.isNullOrEmpty()) {
                downloadData.title =
                        dataItems.getJSONObject("user").getString("username")
            }
        } catch (e: Exception) {
            ErrorLogger.d(e)
        }
        return downloadData
    }

    /**
     * Reads a profile's JSON form to get (id, full_name). Both are null for an empty username, a
     * failed status or a missing body, while an unexpected JSON shape throws to the caller.
     */
    suspend fun fetchUserIdAndFullName(web_item_from: UrlItem, web_item_username: String): Pair<String?, String?> {
        var user_id: String? = null
        var full_name: String? = null
        if (web_item_username.isEmpty()) return Pair<String?, String?>(null, null)
        // Built from fallbackSite and the raw username, so "someuser" yields
        // "<baseUrl>/someuser?__a=1".
        val main_url = fallbackSite.baseUrl + "/" + web_item_username + "?__a=1"
        val client = newClient()
        val req = Request.Builder()
                .addHeader(
                        "User-Agent",
                        "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; " +
                                "scale=2.00; 750x1334) AppleWebKit/420+"
                )
                .addHeader(
                        "Referer",
                        site.baseUrl + "/"
                )
                .url(main_url)
        if (web_item_from.cookie.isNotEmpty()) {
            req.addHeader("Cookie", web_item_from.cookie)
        }
        val res = client.newCall(req.build()).execute()
        if (res.isSuccessful) {
            val doc = readBody(res) ?: return Pair<String?, String?>(null, null)
            val `object` = JSONObject(doc)
            // Requires graphql.user with id and full_name, and any missing key throws.
            val user = `object`.getJSONObject("graphql").getJSONObject("user")
            user_id = user.getString("id")
            full_name = user.getString("full_name")
        }
        res.close()
        return Pair<String?, String?>(user_id, full_name)
    }

    /**
     * Returns (id, username) for the story owner from one of two sources. Highlight URLs use the
     * JSON form of the page itself. Other story URLs load the owner's profile HTML, using path
     * segment 2 as the username.
     */
    suspend fun fetchUserIdAndUsername(web_item_from: UrlItem): Pair<String?, String?> {
        var user_id: String? = null
        var full_name: String? = null
        val highLightStory = web_item_from.pageUrl.contains("/highlights/")
        // For "…/stories/name/123/", segment 2 is "name", so the profile URL becomes
        // "<baseUrl>/name/".
        val main_url: String = if (highLightStory) web_item_from.pageUrl + "?__a=1" else site.baseUrl + "/" + splitPath(web_item_from.pageUrl)[2] + "/"
        if (main_url.isEmpty()) return Pair<String?, String?>(null, null)
        val client = newClient()
        val req = Request.Builder()
                .addHeader(
                        "User-Agent",
                        "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; " +
                                "scale=2.00; 750x1334) AppleWebKit/420+"
                )
                .addHeader(
                        "Referer",
                        site.baseUrl + "/"
                )
                .url(main_url)
        if (web_item_from.cookie.isNotEmpty()) {
            req.addHeader("Cookie", web_item_from.cookie)
        }
        val res = client.newCall(req.build()).execute()
        if (res.isSuccessful) {
            val doc = readBody(res) ?: return Pair<String?, String?>(null, null)
            if (highLightStory) {
                val `object` = JSONObject(doc)
                // Highlight JSON keeps the owner directly under "user", and the second value
                // returned here is the username, not a full name.
                user_id = `object`.getJSONObject("user").getString("id")
                full_name = `object`.getJSONObject("user").getString("username")
            } else {
                // Takes the text between "window._sharedData =" and the next "</script>". When
                // either marker is absent, the result is "", and the JSONObject constructor below
                // throws.
                val sharedData = doc.substringAfter("window._sharedData =", "").substringBefore("</script>", "").trim()
                val script = JSONObject(sharedData)
                // Walks entry_data.ProfilePage[0].graphql.user; any missing level throws to the
                // caller.
                val user =
                    script.getJSONObject("entry_data").getJSONArray("ProfilePage").getJSONObject(0)
                        .getJSONObject("graphql").getJSONObject("user")
                user_id = user.getString("id")
                full_name = user.getString("username")
            }
        }
        res.close()
        return Pair<String?, String?>(user_id, full_name)
    }

    /**
     * Makes two requests: fetchUserIdAndFullName supplies the id and display name, then the
     * users/<id>/info endpoint supplies picture versions. Each returned picture becomes one image
     * option.
     */
    suspend fun extractProfilePhotosDownloadUrls(web_item_from: UrlItem, username: String): DownloadData {
        val videoDownloadUrls: ArrayList<DownloadOption> = arrayListOf()
        val downloadData =
            DownloadData(
                web_item_from.pageUrl,
                "",
                "",
                "",
                0,
                null,
                videoDownloadUrls,
                false
            )
        val referer = site.baseUrl + "/"
        try {
            val getUserIdResult = fetchUserIdAndFullName(web_item_from, username)
            // The id is interpolated into the info URL as is, so a null id becomes the text "null"
            // in the path.
            val id = getUserIdResult.first
            val fullname = getUserIdResult.second
            var url = web_item_from.pageUrl
            val indexParameterSymbolUrl = url.indexOf("?")
            if (indexParameterSymbolUrl > -1) {
                //remove the query string from URL
                url = url.substring(0, indexParameterSymbolUrl)
            }
            // The query-free URL is written back into the caller's item; the info request itself
            // does not use it.
            web_item_from.pageUrl = url
            val client = newClient()
            val req = Request.Builder()
                    .addHeader(
                            "User-Agent",
                            "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; " +
                                    "scale=2.00; 750x1334) AppleWebKit/420+"
                    )
                    .addHeader(
                            "Referer",
                            referer
                    )
                    .url("https://i.instagram.com/api/v1/users/$id/info/")
            if (web_item_from.cookie.isNotEmpty()) {
                req.addHeader("Cookie", web_item_from.cookie)
            }
            val res = client.newCall(req.build()).execute()
            if (res.isSuccessful) {
                val responseUrl = res.request.url.toString()
                if (responseUrl.contains("/login/")) {
                    downloadData.needLogin = true
                    res.close()
                    return downloadData
                }
                val responseString = readBody(res) ?: return downloadData
                val user = JSONObject(responseString).getJSONObject("user")
                // The versions list falls back to an empty array, so the HD entry appended below
                // can still be the only option.
                var photosArray = user.optJSONArray("hd_profile_pic_versions") ?: JSONArray()
                val hdobj = user.optJSONObject("hd_profile_pic_url_info")
                // Without a usable HD URL, the call returns with needLogin set and no options.
                if (null != hdobj && hdobj.optString("url").isNotEmpty()) {
                    // If "hd_profile_pic_versions" is absent, the HD entry is the only option.
                    photosArray.put(hdobj)
                } else {
                    downloadData.needLogin = true
                    return downloadData
                }
                // Its URL marks which option is labelled "HD"; all others use their "WxH" size.
                val lastphoto = hdobj.getString("url")
                for (i in 0 until photosArray.length()) {
                    val aobj = photosArray.get(i) as JSONObject
                    var width = ""
                    // org.json's getString coerces numbers, so width 320 and height 320 give
                    // "320x320". If either key is missing, the error is logged and the label stays
                    // empty.
                    try {
                        width = aobj.getString("width") + "x" + aobj.getString("height")
                    } catch (e: Exception) {
                        ErrorLogger.d(e)
                    }
                    val photoUrl = aobj.optString("url")
                    // getUrlExtension ignores the query, so "…/pic.jpg?stp=x" gives "jpg". Any
                    // extension outside the four listed, or an empty URL, falls back to "jpg".
                    var fileExtension:String = if(photoUrl.isEmpty()) "" else getUrlExtension(photoUrl)
                    fileExtension = if (listOf("jpg","jpeg","png","webp").contains(fileExtension)) {
                        fileExtension
                    } else {
                        "jpg"
                    }
                    videoDownloadUrls.add(
                        DownloadOption(
                            downloadUrl = photoUrl,
                            label = if (photoUrl.equals(lastphoto)) "HD" else width,
                            fileType = FileCategory.IMAGE.fileType,
                            fileExt = fileExtension,
                            fileSizeStr = "",
                            fileSize = 0,
                            resolution = width,
                            requestHeaders = JSONObject().apply {
                                put("Referer", referer)
                                put("Cookie", web_item_from.cookie)
                                put(
                                    "User-Agent",
                                    "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; " +
                                            "scale=2.00; 750x1334) AppleWebKit/420+"
                                )
                                put("X-IG-App-ID", "YOUR_IG_APP_ID")
                            },
                            imageUrl = photoUrl)
                    )
                    // The first entry's URL becomes the preview; that is the first listed version,
                    // or the HD entry when no versions were returned.
                    if (i == 0) {
                        downloadData.imageUrl = photoUrl
                    }
                }
            } else {
                downloadData.needLogin = true
                res.close()
                return downloadData
            }
            // On Android, putting a null value removes the key, and id.toString() gives "null" for
            // a null id.
            downloadData.extraDataJsonObj!!.put("web_item_user_id", id)
            downloadData.webId = id.toString()
            downloadData.duration = 0
            downloadData.durationStr = formatDuration(0)
            // For username "someuser" and full name "Full Name", the title reads "@someuser - Full
            // Name".
            downloadData.title = "@" + username + " - " + fullname
            downloadData.downloadOptions = videoDownloadUrls
            downloadData.isSuccess = true
        } catch (e: Exception) {
            ErrorLogger.d(e)
        }
        return downloadData
    }

    /**
     * Not suspend; it runs the blended top search and stores the whole response under "result"
     * without building any options.
     */
    fun searchUsers(web_item_from: UrlItem, username: String): DownloadData {
        val videoDownloadUrls: ArrayList<DownloadOption> = arrayListOf()
        val downloadData = DownloadData(
            web_item_from.pageUrl,
            "",
            "",
            "",
            0,
            null,
            videoDownloadUrls,
            false
        )
        val referer = site.baseUrl + "/"
        try {
            val client = newClient()
            val req = Request.Builder()
                    .addHeader(
                            "User-Agent",
                            UserAgents.userAgent
                    )
                    .addHeader(
                            "Referer",
                            referer
                    )
                    .addHeader(
                            "X-IG-App-ID",
                            "YOUR_IG_APP_ID"
                    )
                    .url("https://www.instagram.com/web/search/topsearch/?context=blended&query=" + java.net.URLEncoder.encode(username, "UTF-8") + "&rank_token=&include_reel=true")
            if (web_item_from.cookie.isNotEmpty()) {
                req.addHeader("Cookie", web_item_from.cookie)
            }
            val res = client.newCall(req.build()).execute()
            if (res.isSuccessful) {
                val responseUrl = res.request.url.toString()
                if (responseUrl.contains("/login/")) {
                    downloadData.needLogin = true
                    res.close()
                    return downloadData
                }
                val responseString = readBody(res) ?: return downloadData
                val result = JSONObject(responseString)
                downloadData.extraDataJsonObj!!.put("result", result)
                downloadData.isSuccess = true
            } else {
                downloadData.needLogin = true
                res.close()
            }
        } catch (e: Exception) {
            ErrorLogger.d(e)
        }
        return downloadData
    }

    /**
     * Stores the first reels_media entry for the given user id under "reels_media". The caller
     * parses that entry itself, since no options are built here.
     */
    fun fetchStoryReel(web_item_from: UrlItem, user_id: String): DownloadData {
        val videoDownloadUrls: ArrayList<DownloadOption> = arrayListOf()
        val downloadData = DownloadData(
            web_item_from.pageUrl,
            "",
            "",
            "",
            0,
            null,
            videoDownloadUrls,
            false
        )
        val referer = site.baseUrl + "/"
        try {
            val client = newClient()
            val req = Request.Builder()
                    .addHeader(
                            "User-Agent",
                            UserAgents.userAgent
                    )
                    .addHeader(
                            "Referer",
                            referer
                    )
                    .addHeader(
                            "X-IG-App-ID",
                            "YOUR_IG_APP_ID"
                    )
                    .url("https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=$user_id")
            if (web_item_from.cookie.isNotEmpty()) {
                req.addHeader("Cookie", web_item_from.cookie)
            }
            val res = client.newCall(req.build()).execute()
            if (res.isSuccessful) {
                val responseUrl = res.request.url.toString()
                if (responseUrl.contains("/login/")) {
                    downloadData.needLogin = true
                    res.close()
                    return downloadData
                }
                val responseString = readBody(res) ?: return downloadData
                val dataObj = JSONObject(responseString)
                // Throws, and is logged below, when reels_media is empty or missing.
                val userReelMediaObj = dataObj.getJSONArray("reels_media").getJSONObject(0)
                downloadData.extraDataJsonObj!!.put("reels_media", userReelMediaObj)
                downloadData.isSuccess = true
            } else {
                downloadData.needLogin = true
                res.close()
            }
        } catch (e: Exception) {
            ErrorLogger.d(e)
        }
        return downloadData
    }

    /**
     * Fetches the story tray for the cookie's account and stores its "tray" array under
     * "users_has_story", so the caller can see which users have stories.
     */
    fun fetchStoryTray(web_item_from: UrlItem): DownloadData {
        val videoDownloadUrls: ArrayList<DownloadOption> = arrayListOf()
        val downloadData = DownloadData(
            web_item_from.pageUrl,
            "",
            "",
            "",
            0,
            null,
            videoDownloadUrls,
            false
        )
        val referer = site.baseUrl + "/"
        try {
            val client = newClient()
            val req = Request.Builder()
                    .addHeader(
                            "User-Agent",
                            "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; " +
                                    "scale=2.00; 750x1334) AppleWebKit/420+"
                    )
                    .addHeader(
                            "Referer", referer
                    )
                    .url("https://i.instagram.com/api/v1/feed/reels_tray/")
            if (web_item_from.cookie.isNotEmpty()) {
                req.addHeader("Cookie", web_item_from.cookie)
            }
            val res = client.newCall(req.build()).execute()
            if (res.isSuccessful) {
                val responseUrl = res.request.url.toString()
                if (responseUrl.contains("/login/")) {
                    downloadData.needLogin = true
                    res.close()
                    return downloadData
                }
                val responseString = readBody(res) ?: return downloadData
                val json_obj = JSONObject(responseString)
                val json_arr = json_obj.getJSONArray("tray")
                downloadData.extraDataJsonObj!!.put("users_has_story", json_arr)
                downloadData.isSuccess = true
            } else {
                downloadData.needLogin = true
                res.close()
            }
        } catch (e: Exception) {
            ErrorLogger.d(e)
        }
        return downloadData
    }

    /**
     * Appends at most two options for one story item: the first video version when present, and
     * then the first image candidate. For a video, that image is its cover.
     */
    private fun addStoryItem(
            itemObj: JSONObject,
            videoDownloadUrls: MutableList<DownloadOption>,
            referer: String,
            cookie: String
    ) {
        val video_versions = itemObj.optJSONArray("video_versions")
        var candidates: JSONArray? = null
        // Items without image_versions2 are logged and keep candidates null, which skips the image
        // option and leaves the video preview empty.
        try {
            candidates = itemObj.getJSONObject("image_versions2").getJSONArray("candidates")
        } catch (e: Exception) {
            ErrorLogger.d(e)
        }
        if (video_versions != null) {
            var videoImage = ""
            // The first image candidate serves as the video's preview image.
            if (null != candidates && candidates.length() > 0) {
                videoImage = candidates.getJSONObject(0).getString("url")
            }
            if (video_versions.length() > 0) {
                val vobj = video_versions.getJSONObject(0)
                val video_url = vobj.getString("url")
                val width = vobj.getString("width") + "x" + vobj.getString("height")
                videoDownloadUrls.add(
                    DownloadOption(
                        downloadUrl = video_url,
                        label = width,
                        fileType = FileCategory.VIDEO.fileType,
                        fileExt = getUrlExtension(video_url),
                        fileSizeStr = "",
                        fileSize = 0,
                        resolution = width,
                        requestHeaders = JSONObject().apply {
                            put("Referer", referer)
                            put("Cookie", cookie)
                            put(
                                "User-Agent",
                                "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; " +
                                        "scale=2.00; 750x1334) AppleWebKit/420+"
                            )
                            put("X-IG-App-ID", "YOUR_IG_APP_ID")
                        },
                        imageUrl = videoImage,
                    )
                )
            }
        }
        if (candidates != null && candidates.length() > 0) {
            val cobj = candidates.getJSONObject(0)
            val url = cobj.getString("url")
            val dimension = cobj.getString("width") + "x" + cobj.getString("height")
            var title = dimension
            // When the item also has a video, the image is labelled as its cover; the number is
            // fixed at 1 because each call handles a single item.
            if (video_versions != null && video_versions.length() > 0) {
                title = "Video Cover Photo - " + 1
            }
            videoDownloadUrls.add(
                DownloadOption(
                    downloadUrl = url,
                    label = title,
                    fileType = FileCategory.IMAGE.fileType,
                    fileExt = getUrlExtension(url),
                    fileSizeStr = "",
                    fileSize = 0,
                    resolution = dimension,
                    requestHeaders = JSONObject().apply {
                        // Image options carry Referer, Cookie and app id but no User-Agent, unlike
                        // the video option above.
                        put("Referer", referer)
                        put("Cookie", cookie)
                        put("X-IG-App-ID", "YOUR_IG_APP_ID")
                    },
                    imageUrl = url,
                )
            )
        }
    }

    /**
     * Parses the "items" response form. A carousel's carousel_media supplies its children, while
     * any other item is wrapped in a one-element array so the same loop handles both shapes.
     */
    private fun parseItems(
            dataObj: JSONObject?,
            videoDownloadUrls: MutableList<DownloadOption>,
            referer: String, cookie: String, downloadData: DownloadData
    ) {
        // Asserts dataObj is non-null and requires "items"; a missing key throws to extract's
        // catch.
        val itemsArr = dataObj!!.getJSONArray("items")
        for (i in 0 until itemsArr.length()) {
            val itemObj = itemsArr.get(i) as JSONObject
            var videoData = itemObj.optJSONArray("carousel_media")
            if (videoData == null) {
                videoData = JSONArray().put(itemObj)
            }
            for (j in 0 until videoData!!.length()) {
                val vitemObj = videoData.getJSONObject(j)
                val video_versions = vitemObj.optJSONArray("video_versions")
                var candidates: JSONArray? = null
                try {
                    candidates = vitemObj.getJSONObject("image_versions2").getJSONArray("candidates")
                } catch (e: Exception) {
                    ErrorLogger.d(e)
                }
                if (video_versions != null) {
                    var videoImage = ""
                    if (candidates != null && candidates.length() > 0) {
                        videoImage = candidates.getJSONObject(0).getString("url")
                    }
                    // A single item contributes every video version. For a carousel, the break
                    // below keeps only the first version of each child, so 3 children with 4
                    // versions each give 3 video options.
                    for (k in 0 until video_versions.length()) {
                        val vobj = video_versions.getJSONObject(k)
                        val video_url = vobj.getString("url")
                        val width = vobj.getString("width") + "x" + vobj.getString("height")
                        videoDownloadUrls.add(
                            DownloadOption(
                                downloadUrl = video_url,
                                label = width,
                                fileType = FileCategory.VIDEO.fileType,
                                fileExt = getUrlExtension(video_url),
                                fileSizeStr = "",
                                fileSize = 0,
                                resolution = width,
                                requestHeaders = JSONObject().apply {
                                    put("Referer", referer)
                                    put("Cookie", cookie)
                                    put(
                                        "User-Agent",
                                        "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 " +
                                                "(KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
                                    )
                                    put("X-IG-App-ID", "YOUR_IG_APP_ID")
                                },
                                imageUrl = videoImage,
                            )
                        )
                        if (videoData.length() > 1) {
                            break
                        }
                    }
                }
                // Image candidates follow the same rule. Carousels and single videos keep only the
                // first candidate, as a cover for videos, while a single image adds every
                // candidate labelled by size.
                if (null != candidates) {
                    for (k in 0 until candidates.length()) {
                        val cobj = candidates.getJSONObject(k)
                        val url = cobj.getString("url")
                        val dimension = cobj.getString("width") + "x" + cobj.getString("height")
                        var title = dimension
                        if (video_versions != null && video_versions.length() > 0) {
                            // Uses the one-based child position, so the second carousel child's
                            // cover reads "Video Cover Photo - 2".
                            title = "Video Cover Photo - " + (j + 1)
                        }
                        videoDownloadUrls.add(
                            DownloadOption(
                                downloadUrl = url,
                                label = title,
                                fileType = FileCategory.IMAGE.fileType,
                                fileExt = getUrlExtension(url),
                                fileSizeStr = "",
                                fileSize = 0,
                                resolution = dimension,
                                requestHeaders = JSONObject().apply {
                                    put("Referer", referer)
                                    put("Cookie", cookie)
                                    put("X-IG-App-ID", "YOUR_IG_APP_ID")
                                },
                                imageUrl = url,
                            )
                        )
                        if (videoData.length() > 1) {
                            break
                        } else if (video_versions != null && video_versions.length() > 0) {
                            break
                        }
                    }
                }
            }
            // Caption, user id and webId are written once per item, so with several items the last
            // one's values remain.
            val caption = itemObj.optJSONObject("caption")

            if (caption != null) {
                downloadData.extraDataJsonObj!!.put(
                        "web_item_user_id", caption.optString("user_id", "")
                )
                try {
                    downloadData.title = caption.getString("text")
                } catch (e: Exception) {
                    ErrorLogger.d(e)
                    // Falls back to the caption author's username; if that is missing too, the
                    // exception escapes parseItems.
                    downloadData.title = caption.getJSONObject("user").getString("username")
                }
            }
            downloadData.webId = itemObj.optString("pk", "")
        }
        try {
            // Uses the first option's preview, or else the first image option's URL. first throws
            // when there is no image option, and the empty catch then leaves imageUrl unchanged.
            if (videoDownloadUrls.size > 0) downloadData.imageUrl =
                videoDownloadUrls[0].imageUrl.takeUnless { it.isNullOrEmpty() } ?: videoDownloadUrls.first { downloadOption -> downloadOption.fileType == FileCategory.IMAGE.fileType }.downloadUrl
        } catch (e: Exception) {

        }
    }

    /**
     * Parses the graphql shortcode_media form. A "GraphSidecar" lists its children under
     * edge_sidecar_to_children.edges[].node, while any other type is treated as its own single
     * child. Each child adds one option, and a lone video also adds a cover image option.
     */
    private fun parseShortcode(
            shortCodeMediaObj: JSONObject?,
            videoDownloadUrls: MutableList<DownloadOption>,
            referer: String,
            cookie: String,
            downloadData: DownloadData
    ) {
        val display_resources = shortCodeMediaObj!!.optJSONArray("display_resources")
        val product_type = shortCodeMediaObj.optString("product_type")
        val type_name = shortCodeMediaObj.optString("__typename")
        val user_id = shortCodeMediaObj.getJSONObject("owner").getString("id")
        val id = shortCodeMediaObj.getString("id")
        val is_video = shortCodeMediaObj.optBoolean("is_video", false)
        val video_url = shortCodeMediaObj.optString("video_url")
        val issidecar = type_name == "GraphSidecar"
        val videoData =
                if (issidecar) shortCodeMediaObj.getJSONObject("edge_sidecar_to_children")
                .getJSONArray("edges") else JSONArray().put(shortCodeMediaObj)
        for (j in 0 until videoData.length()) {
            // One-based index for labels, giving "Image1" or "MP4 - Video2".
            val k = j + 1
            val item = if (!issidecar) videoData[j] as JSONObject else (videoData[j] as JSONObject).getJSONObject(
                    "node"
            )
            val video = item.optBoolean("is_video", false)
            var dimension = ""
            // Missing dimensions are logged and leave the resolution empty; the option is still
            // added.
            try {
                dimension = item.getJSONObject("dimensions").getString(
                        "width"
                ) + "x" + item.getJSONObject("dimensions").getString("height")
            } catch (e: Exception) {
                ErrorLogger.d(e)
            }
            val display_url = item.optString("display_url")
            // The size is always 0 here, so the KB branch below yields "0KB".
            val fileSizeRaw = 0L
            var title = ""
            var vidUrl = ""
            var fileType: FileType
            var fileExtension: String
            // Images download display_url, while videos download video_url; both keep display_url
            // as their preview.
            if (!video) {
                vidUrl = display_url
                title = "Image$k"
                fileType = FileCategory.IMAGE.fileType
            } else {
                vidUrl = item.optString("video_url")
                title = "MP4 - Video$k"
                fileType = FileCategory.VIDEO.fileType
            }
            val fileSize = try {
                (fileSizeRaw / 1024).toInt().toString() + "KB"
            } catch (e: Exception) {
                ErrorLogger.d(e)
                DecimalFormat("0.0#").format(fileSizeRaw / 1048576.0) + "MB"
            }
            fileExtension = getUrlExtension(vidUrl)
            videoDownloadUrls.add(
                DownloadOption(
                    downloadUrl = vidUrl,
                    label = title,
                    fileType = fileType,
                    fileExt = fileExtension,
                    fileSizeStr = fileSize,
                    fileSize = fileSizeRaw,
                    resolution = dimension,
                    requestHeaders = JSONObject().apply {
                        put("Referer", referer)
                        put("Cookie", cookie)
                        put(
                            "User-Agent",
                            "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 " +
                                    "(KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
                        )
                        put("X-IG-App-ID", "YOUR_IG_APP_ID")
                    },
                    imageUrl = display_url,
                )
            )
        }
        // Applies only to a single video post; the cover uses the last display_resources entry and
        // its config_width and config_height.
        if (videoData.length() == 1 && is_video && display_resources != null) {
            val dobj = display_resources[display_resources.length() - 1] as JSONObject
            val imgUrl = dobj.getString("src")
            val dimension = dobj.getString(
                    "config_width"
            ) + "x" + dobj.getString("config_height")
            val fileSizeRaw = 0L
            val fileSize = try {
                (fileSizeRaw / 1024).toInt().toString() + "KB"
            } catch (e: Exception) {
                ErrorLogger.d(e)
                DecimalFormat("0.0#").format(fileSizeRaw / 1048576.0) + "MB"
            }
            val title = "Cover Photo - " + dimension
            val fileType = FileCategory.IMAGE.fileType
            val fileExtension = getUrlExtension(imgUrl)
            videoDownloadUrls.add(
                DownloadOption(
                    downloadUrl = imgUrl,
                    label = title,
                    fileType = fileType,
                    fileExt = fileExtension,
                    fileSizeStr = fileSize,
                    fileSize = fileSizeRaw,
                    resolution = dimension,
                    requestHeaders = JSONObject().apply {
                        put("Referer", referer)
                        put("Cookie", cookie)
                        put(
                            "User-Agent",
                            "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 " +
                                    "(KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
                        )
                        put("X-IG-App-ID", "YOUR_IG_APP_ID")
                    },
                )
            )
        }
        downloadData.extraDataJsonObj!!.put("web_item_user_id", user_id)
        downloadData.webId = id
        // The top-level display_url is required, and a missing key throws so extract falls back to
        // parseItems.
        downloadData.imageUrl = shortCodeMediaObj.getString("display_url")
        // optInt truncates, so a video_duration of 12.7 becomes 12, which is 12000 ms and is shown
        // as "0:12". A missing value gives 0 and an empty duration string.
        val durationMS = shortCodeMediaObj.optInt("video_duration", 0) * 1000
        downloadData.duration = durationMS
        downloadData.durationStr = formatDuration(durationMS.toLong())
        try {
            // Uses the first caption edge's text; without a caption, the owner's username becomes
            // the title.
            val capobj =
                    shortCodeMediaObj.getJSONObject("edge_media_to_caption").getJSONArray("edges")[0] as JSONObject
            downloadData.title = capobj.getJSONObject("node").getString("text")
        } catch (e: Exception) {
            ErrorLogger.d(e)
            downloadData.title =
                    shortCodeMediaObj.getJSONObject("owner").getString("username")
        }
    }

    /**
     * Formats milliseconds as [h:]m:ss with unpadded hours and minutes. For example, 3725000 gives
     * "1:2:05", 65000 gives "1:05", and any value up to 1 gives "".
     */
    private fun formatDuration(ms: Long): String {
        if (ms.compareTo(1) <= 0) return ""
        val hours = (ms / (60 * 60 * 1000)).toInt()
        val minutes = (ms % (60 * 60 * 1000) / (60 * 1000)).toInt()
        val seconds = (ms % (60 * 1000) / 1000).toInt()
        var duration = ""
        if (hours > 0) {
            duration += "$hours:"
        }
        duration += minutes.toString() + ":"
        if (seconds < 10) {
            duration += "0$seconds"
        } else {
            duration += "$seconds"
        }
        return duration
    }

    /**
     * Android's MimeTypeMap takes the extension from the URL path, ignoring the query, and returns
     * "" when there is none. Any exception is printed and also yields "".
     */
    private fun getUrlExtension(url: String): String {
        try {
            return MimeTypeMap.getFileExtensionFromUrl(url)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Strips the scheme, every ".html" and any leading or trailing slashes before splitting, so
     * element 0 is the host and later elements are path parts.
     */
    private fun splitPath(url: String): List<String> {
        return url.replace("https://", "").replace("http://", "").replace(".html", "")
                .trim('/').split("/")
    }

    /**
     * Builds on the shared AnalyticsCounters client through newBuilder, which keeps its
     * interceptors and connection pool. The redirect flag can only force redirect following on;
     * when false, the base client's setting stays.
     */
    private fun newClient(redirect: Boolean = false): OkHttpClient {
        val builder = AnalyticsCounters.httpClient.newBuilder()
        builder.connectTimeout(8, TimeUnit.SECONDS)
        builder.readTimeout(10, TimeUnit.SECONDS)
        if (redirect) builder.followRedirects(true)
        return builder.build()
    }

    /**
     * Reads the whole body as a string and closes it, which frees the connection; a response
     * without a body yields null.
     */
    private fun readBody(response: Response): String? {
        val responseBody = response.body
        val body = responseBody?.string()
        responseBody?.close()
        return body
    }
}
