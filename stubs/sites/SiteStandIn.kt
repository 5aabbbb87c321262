// Stand-in for the remote sites that the extractors and logins call (instagram.com with its profiles, facebook.com,
// twitter through botdownloader.com, pinterest, tiktok.com, tikmate.online, ttdownloader.com,
// musicaldown.com): one local server on okhttp's mockwebserver, the proxy that the "sites.address"
// setting gives the app's client. It answers each site's requests, told apart by their Host header,
// with pages made from the media files it is given, and serves those files under /media/.
package sites

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class SiteStandIn(private val media: Map<String, ByteArray>) : Dispatcher() {
    val server = MockWebServer()
    val requests = mutableListOf<RecordedRequest>()

    /** Sends media slowly (1 KB every 100 ms), so that a download is still running when a test acts on it. */
    @Volatile var slowMedia = false

    /** Starts the server and points the app's shared client at it. */
    fun start(): SiteStandIn {
        server.dispatcher = this
        server.start()
        System.setProperty("sites.address", server.url("/").toString())
        return this
    }

    fun stop() = server.shutdown()

    fun mediaUrl(name: String) = server.url("/media/$name").toString()

    private val video get() = media.keys.firstOrNull { it.endsWith(".mp4") }
    private val image get() = media.keys.firstOrNull { it.endsWith(".jpg") || it.endsWith(".png") }
    private val audio get() = media.keys.firstOrNull { it.endsWith(".mp3") }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        // through the app's proxy setting a request names its whole URL; the media downloads name the path alone
        val url = request.requestLine.split(' ')[1].toHttpUrlOrNull() ?: request.requestUrl!!
        val path = url.encodedPath + (url.encodedQuery?.let { "?$it" } ?: "")
        val host = (request.getHeader("Host") ?: "").substringBefore(':').removePrefix("www.")
        // a short link redirects to its pin, in the plain http that the stand-in speaks
        if (host == "pin.it") return MockResponse().setResponseCode(301).setHeader("Location", "http://www.pinterest.com/pin${path.substringBefore('?')}/")
        if (path.startsWith("/media/")) {
            val bytes = media[path.removePrefix("/media/").substringBefore('?')] ?: return MockResponse().setResponseCode(404)
            // a HEAD request gets the headers alone, so that the connection stays in step
            if (request.method == "HEAD") return MockResponse().setHeader("Content-Type", contentType(path)).setHeader("Content-Length", bytes.size)
            // "Range: bytes=N-" gets the rest of the file from byte N
            val from = request.getHeader("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull() ?: 0
            // Only the start of a Range is read. "bytes=N-M" still sends from N to the last byte,
            // where an HTTP server honouring the range would stop at M. A suffix range such as
            // "bytes=-500" yields no start, so it sends the whole file with status 200 rather than
            // the last 500 bytes.
            return MockResponse().setBody(Buffer().write(bytes, from, bytes.size - from)).setHeader("Content-Type", contentType(path))
                .apply { if (from > 0) setResponseCode(206).setHeader("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}") }
                .apply { if (slowMedia) throttleBody(1024, 100, TimeUnit.MILLISECONDS) }
        }
        if (request.method == "HEAD") return MockResponse()
        return when (host) {
            "botdownloader.com" -> if (request.method == "GET") page(
                "<form><input name=\"csrfmiddlewaretoken\" value=\"token-1\"></form>"
            ).addHeader("Set-Cookie", "csrftoken=token-1; Path=/") else page(botdownloaderResult())
            "i.instagram.com" -> if (path.startsWith("/api/v1/feed/reels_tray/")) json(JSONObject().put("tray", JSONArray().put(JSONObject().put("id", "5001").put("user", user()))))
            else if (path.startsWith("/api/v1/feed/reels_media/")) json(JSONObject().put("reels_media", JSONArray().put(JSONObject()
                .put("user", user()).put("items", storyItems()))))
            else if (path.substringBefore('?').matches(Regex("/api/v1/users/[0-9]+/info/?"))) json(JSONObject().put("user", JSONObject()
                .put("username", "standin_user").put("pk", path.removePrefix("/api/v1/users/").substringBefore('/'))
                .put("profile_pic_url", image?.let { mediaUrl(it) } ?: "").apply { image?.let { hdProfilePhoto(this, mediaUrl(it)) } }))
            else MockResponse().setResponseCode(404)
            "instagram.com" -> if (path.startsWith("/standin_user?__a=1")) json(JSONObject().put("graphql", JSONObject().put("user", user().put("id", "5001"))))
            else if (path.contains("__a=1") && path.substringBefore('?').trim('/').contains('/')) json(instagramPost(path))
            else if (path.startsWith("/web/search/topsearch/")) json(JSONObject().put("users", JSONArray().apply {
                if ("standin_user".contains(url.queryParameter("query") ?: "-")) put(JSONObject().put("user", user()))
            })) else MockResponse().setResponseCode(404)
            "tiktok.com" -> page("<script id=\"__UNIVERSAL_DATA_FOR_REHYDRATION__\" type=\"application/json\">" +
                JSONObject().put("__DEFAULT_SCOPE__", JSONObject().put("webapp.video-detail", JSONObject().put("itemInfo",
                    JSONObject().put("itemStruct", tiktokPost(path))))) + "</script>")
            "tikmate.online" -> if (request.method == "GET") page(
                "<form id=\"get_video\"><input type=\"hidden\" name=\"token\" value=\"t1\"></form>"
            ) else json(JSONObject().put("data", "<div class=\"videotikmate-middle\"><p><span>Stand-in video</span></p></div>" +
                "<div class=\"videotikmate-right\"><a class=\"abutton\" href=\"${mediaUrl(video!!)}\"><span><span>Download Server 01</span></span></a></div>"))
            "ttdownloader.com" -> if (request.method == "GET") page(
                "<form class=\"relative\"><input type=\"hidden\" name=\"token\" value=\"t1\"></form>"
            ) else page("<div class=\"result\"><div class=\"size\">No watermark</div><a class=\"download-link\" href=\"${mediaUrl(video!!)}\"></a></div>")
            "musicaldown.com" -> if (request.method == "GET") page(
                "<form id=\"submit-form\"><input name=\"token\" value=\"t1\"><input name=\"link\" value=\"\"></form>"
            ) else page("<img class=\"responsive-img\" src=\"${mediaUrl(image ?: video!!)}\">" +
                "<div class=\"col s12 l8\"><a class=\"waves-effect\" href=\"${mediaUrl(video!!)}\">Download MP4 Now</a></div>")
            "facebook.com" -> if (path.contains("/login")) page("<form id=\"login_form\"></form>") else page(
                "<script>/*playable_url*/{\"playable_url\":\"${mediaUrl(video!!)}\",\"playable_duration_in_ms\":5000," +
                    "\"videoId\":\"1001\",\"preferred_thumbnail\":{\"image\":{\"uri\":\"${image?.let { mediaUrl(it) } ?: ""}\"}}}</script>")
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** The one Instagram user the stand-in knows, with stories. */
    private fun user() = JSONObject().put("pk", "5001").put("username", "standin_user").put("full_name", "Stand-in User")
        .put("profile_pic_url", image?.let { mediaUrl(it) } ?: "").put("latest_reel_media", 1)

    /** A profile's HD photo: one smaller version and the HD one. */
    private fun hdProfilePhoto(user: JSONObject, url: String) = user
        .put("hd_profile_pic_versions", JSONArray().put(JSONObject().put("url", "$url?size=320").put("width", "320").put("height", "320")))
        .put("hd_profile_pic_url_info", JSONObject().put("url", url).put("width", "1080").put("height", "1080"))

    /** That user's stories: a photo, then a video if the stand-in was given one. */
    private fun storyItems() = JSONArray().apply {
        fun candidates(name: String) = JSONObject().put("candidates", JSONArray().put(JSONObject().put("url", mediaUrl(name)).put("width", "640").put("height", "640")))
        image?.let { put(JSONObject().put("pk", "7001").put("image_versions2", candidates(it))) }
        video?.let { put(JSONObject().put("pk", "7002").put("image_versions2", candidates(image ?: it)).put("video_duration", 5.0)
            .put("original_width", "720").put("original_height", "1280")
            .put("video_versions", JSONArray().put(JSONObject().put("url", mediaUrl(it)).put("width", "720").put("height", "1280")))) }
    }

    private fun botdownloaderResult(): String {
        val main = video ?: image!!
        val rows = image?.takeIf { video != null }?.let {
            "<div class=\"table-responsive\"><table><tbody><tr><td>Photo</td><td><a class=\"table_down_btn\" href=\"${mediaUrl(it)}\"></a></td></tr></tbody></table></div>"
        } ?: ""
        return "<div class=\"down_file_container\"><h3>Stand-in post</h3><span>HD</span>" +
            "<a id=\"main_down_btn\" href=\"${mediaUrl(main)}\"></a></div>$rows"
    }

    private fun instagramPost(path: String): JSONObject {
        val code = path.substringBefore('?').trimEnd('/').substringAfterLast('/')
        val node = JSONObject().put("__typename", if (video != null) "GraphVideo" else "GraphImage")
            .put("id", code).put("is_video", video != null)
            .put("owner", JSONObject().put("id", "42").put("username", "standin"))
            .put("display_url", mediaUrl(image ?: video!!))
            .put("dimensions", JSONObject().put("width", 640).put("height", 640))
            .put("display_resources", JSONArray().put(JSONObject().put("src", mediaUrl(image ?: video!!)).put("config_width", 640).put("config_height", 640)))
            .put("video_duration", 5.0)
            .put("edge_media_to_caption", JSONObject().put("edges", JSONArray().put(JSONObject().put("node", JSONObject().put("text", "Stand-in caption")))))
        video?.let { node.put("video_url", mediaUrl(it)) }
        return JSONObject().put("graphql", JSONObject().put("shortcode_media", node))
    }

    private fun tiktokPost(path: String): JSONObject = JSONObject()
        .put("id", path.substringBefore('?').trimEnd('/').substringAfterLast('/'))
        .put("desc", "Stand-in video")
        .put("video", JSONObject().put("playAddr", mediaUrl(video!!)).put("cover", image?.let { mediaUrl(it) } ?: "")
            .put("duration", 5).put("definition", "720p"))
        .apply { audio?.let { put("music", JSONObject().put("playUrl", mediaUrl(it))) } }

    private fun page(html: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<html><body>$html</body></html>")

    private fun json(body: JSONObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun contentType(path: String) = when (path.substringAfterLast('.')) {
        "mp4" -> "video/mp4"
        "jpg" -> "image/jpeg"
        "png" -> "image/png"
        "mp3" -> "audio/mpeg"
        else -> "application/octet-stream"
    }
}
