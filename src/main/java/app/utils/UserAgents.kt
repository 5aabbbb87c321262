package app.utils

/**
 * The browser user agent that the app's requests and downloads send.
 */
object UserAgents {
    /**
     * A const, so the string is compiled into every caller.
     */
    const val userAgent =
        "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
}
