/*
 * Groups mutable cookie and token strings for a request; each one starts empty until set.
 */
package app.download

data class InstagramRequestData(
    var cookie: String = "",
    var csrfToken: String = "",
    var cookieDsUserId: String = "",
    var cookieMcd: String = "",
    var cookieMid: String = "",
    var cookieSessionId: String = "",
    var cookieUrlGen: String = ""
)
