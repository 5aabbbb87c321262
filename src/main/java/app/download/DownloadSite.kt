package app.download

import app.support.HexUtils

/**
 * Each site's base address is stored as a hex string and decoded at class load with
 * Charsets.UTF_8. The entry name is repeated as the source's first argument.
 */
enum class DownloadSite(val source: WebSource) {
    /**
     * The catch-all entry has an empty base address, so prefix matching against it matches any
     * URL.
     */
    ALL_DOWNLOADER(WebSource("ALL", "")),
    TWITTER(WebSource("TWITTER", String(HexUtils.hexToBytes("68747470733A2F2F747769747465722E636F6D"), Charsets.UTF_8))),
    INSTAGRAM(WebSource("INSTAGRAM", String(HexUtils.hexToBytes("68747470733A2F2F7777772E696E7374616772616D2E636F6D"), Charsets.UTF_8))),
    TIKTOK(WebSource("TIKTOK", String(HexUtils.hexToBytes("68747470733A2F2F7777772E74696B746F6B2E636F6D"), Charsets.UTF_8))),
    DAILYMOTION(WebSource("DAILYMOTION", String(HexUtils.hexToBytes("68747470733A2F2F7777772E6461696C796D6F74696F6E2E636F6D"), Charsets.UTF_8))),
    VK(WebSource("VK", String(HexUtils.hexToBytes("68747470733A2F2F766B2E636F6D"), Charsets.UTF_8))),
    PINTEREST(WebSource("PINTEREST", String(HexUtils.hexToBytes("68747470733A2F2F70696E7465726573742E636F6D"), Charsets.UTF_8))),
    VIMEO(WebSource("VIMEO", String(HexUtils.hexToBytes("68747470733A2F2F76696D656F2E636F6D"), Charsets.UTF_8))),
    FACEBOOK(WebSource("FACEBOOK", String(HexUtils.hexToBytes("68747470733A2F2F7777772E66616365626F6F6B2E636F6D"), Charsets.UTF_8))),
    /**
     * Shares its base address with INSTAGRAM, so address matching alone cannot tell the two apart.
     */
    INSTAGRAM_STORY(WebSource("INSTAGRAM_STORY", String(HexUtils.hexToBytes("68747470733A2F2F7777772E696E7374616772616D2E636F6D"), Charsets.UTF_8)))
}
