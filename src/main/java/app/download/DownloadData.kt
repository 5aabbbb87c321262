/*
 * Holds one page's extracted download metadata: title, thumbnail, duration, a list of
 * DownloadOption entries and a JSON object of extra values. mergeFrom folds a second result into
 * this instance in place. reset empties it for reuse. equals and hashCode cover all ten fields,
 * including the mutable list and JSON object, so changing a field changes the hash.
 */
package app.download

import logging.ErrorLogger
import org.json.JSONObject

class DownloadData(
    var pageUrl: String,
    var title: String,
    var webId: String?,
    var imageUrl: String,
    var duration: Int,
    durationStr: String?,
    var downloadOptions: MutableList<DownloadOption>,
    var isSuccess: Boolean = false,
    var needLogin: Boolean = false,
    var extraDataJsonObj: JSONObject = JSONObject()
) {
    var durationStr: String? = durationStr


    /**
     * Non-empty title, webId and imageUrl from data replace the current ones. Duration and
     * durationStr are always taken from data, even when empty. The two flags act as a logical OR,
     * so once true they never go back to false here.
     */
    fun mergeFrom(data: DownloadData, replaceDownloadOptions: Boolean) {
        this.title = if (data.title.isEmpty()) this.title else data.title
        this.webId = if (data.webId.isNullOrEmpty()) this.webId else data.webId
        this.imageUrl = if (data.imageUrl.isEmpty()) this.imageUrl else data.imageUrl
        this.duration = data.duration
        this.durationStr = data.durationStr
        this.isSuccess = if (this.isSuccess) this.isSuccess else data.isSuccess
        this.needLogin = if (this.needLogin) this.needLogin else data.needLogin
        try {
            val extraData = data.extraDataJsonObj

            // Keys from data overwrite same-named keys here, and keys only present in this object
            // are kept.
            for(key in extraData.keys()){
                this.extraDataJsonObj.put(key, extraData[key])
            }
        } catch (e: Exception) {
            // A failure is logged and swallowed, so keys copied before it stay and the option
            // merge below still runs.
            ErrorLogger.e(e)
        }

        // When data brings at least one option and replaceDownloadOptions is false, the old list
        // is emptied, so only data's options remain. With true, or with an empty incoming list,
        // existing options are kept and merged below.
        if (data.downloadOptions.size > 0) {
            if (!replaceDownloadOptions) {
                this.downloadOptions.clear()
            }
        }

        // Options are upserted by downloadUrl. For example, [a, b] plus incoming [b', c] with true
        // gives [a, b', c], with b' keeping b's position. Several incoming options with one URL
        // collapse to the last of them.
        for (newOption in data.downloadOptions) {
            val index = this.downloadOptions.indexOfFirst { it.downloadUrl == newOption.downloadUrl }
            if (index < 0) {
                this.downloadOptions.add(newOption)
            } else {
                this.downloadOptions.set(index, newOption)
            }
        }
    }

    /**
     * The same list instance is cleared but extraDataJsonObj gets a new object, so a held list
     * reference sees it empty while a held JSON reference keeps the old contents. webId and
     * durationStr become empty strings, not null.
     */
    fun reset() {
        this.pageUrl = ""
        this.title = ""
        this.webId = ""
        this.imageUrl = ""
        this.duration = 0
        this.durationStr = ""
        this.downloadOptions.clear()
        this.isSuccess = false
        this.needLogin = false
        this.extraDataJsonObj = JSONObject()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DownloadData

        if (pageUrl != other.pageUrl) return false
        if (title != other.title) return false
        if (webId != other.webId) return false
        if (imageUrl != other.imageUrl) return false
        if (duration != other.duration) return false
        if (durationStr != other.durationStr) return false
        if (downloadOptions != other.downloadOptions) return false
        if (isSuccess != other.isSuccess) return false
        if (needLogin != other.needLogin) return false
        if (extraDataJsonObj != other.extraDataJsonObj) return false

        return true
    }

    /**
     * Combines the same fields that equals compares, with multiplier 31 and 0 for a null webId or
     * durationStr, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = pageUrl.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (webId?.hashCode() ?: 0)
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + duration
        result = 31 * result + (durationStr?.hashCode() ?: 0)
        result = 31 * result + downloadOptions.hashCode()
        result = 31 * result + (if (isSuccess) 1 else 0)
        result = 31 * result + (if (needLogin) 1 else 0)
        result = 31 * result + extraDataJsonObj.hashCode()
        return result
    }

    override fun toString(): String {
        return "DownloadDatas(pageUrl=$pageUrl, title=$title, webId=$webId, imageUrl=$imageUrl, duration=$duration, durationStr=$durationStr, downloadOptions=$downloadOptions, isSuccess=$isSuccess, needLogin=$needLogin, extraDataJsonObj=$extraDataJsonObj)"
    }


}
