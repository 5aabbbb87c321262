/*
 * Lists the supported sources, each wrapping a WebSource built from a name and a second string.
 * That string is made when the enum is initialized, by decoding a literal with HexUtils, imported
 * as ByteDecoder, and reading the bytes with the charset from TextCharsets.
 */
package app.download

import app.support.HexUtils as ByteDecoder
import app.text.TextCharsets

enum class DownloadSite(val source: WebSource) {
    /**
     * This entry passes an empty string instead of a decoded one.
     */
    ALL_DOWNLOADER(WebSource("ALL", "")),
    TWITTER(WebSource("TWITTER", String(ByteDecoder.decode("68747470733A2F2F747769747465722E636F6D"), TextCharsets.CHARSET))),
    INSTAGRAM(WebSource("INSTAGRAM", String(ByteDecoder.decode("68747470733A2F2F7777772E696E7374616772616D2E636F6D"), TextCharsets.CHARSET))),
    TIKTOK(WebSource("TIKTOK", String(ByteDecoder.decode("68747470733A2F2F7777772E74696B746F6B2E636F6D"), TextCharsets.CHARSET))),
    DAILYMOTION(WebSource("DAILYMOTION", String(ByteDecoder.decode("68747470733A2F2F7777772E6461696C796D6F74696F6E2E636F6D"), TextCharsets.CHARSET))),
    VK(WebSource("VK", String(ByteDecoder.decode("68747470733A2F2F766B2E636F6D"), TextCharsets.CHARSET))),
    PINTEREST(WebSource("PINTEREST", String(ByteDecoder.decode("68747470733A2F2F70696E7465726573742E636F6D"), TextCharsets.CHARSET))),
    VIMEO(WebSource("VIMEO", String(ByteDecoder.decode("68747470733A2F2F76696D656F2E636F6D"), TextCharsets.CHARSET))),
    FACEBOOK(WebSource("FACEBOOK", String(ByteDecoder.decode("68747470733A2F2F7777772E66616365626F6F6B2E636F6D"), TextCharsets.CHARSET))),
    /**
     * Decodes the same literal as INSTAGRAM, so only the name differs.
     */
    INSTAGRAM_STORY(WebSource("INSTAGRAM_STORY", String(ByteDecoder.decode("68747470733A2F2F7777772E696E7374616772616D2E636F6D"), TextCharsets.CHARSET)))
}
