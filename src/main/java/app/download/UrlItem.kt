/*
 * Pairs a page URL with a cookie and a JSON object, each instance getting its own new JSONObject.
 */
package app.download

import org.json.JSONObject

data class UrlItem(
    var pageUrl: String,
    var cookie: String = "",
    var extraDataJsonObj: JSONObject = JSONObject()
)
