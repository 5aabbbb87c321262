/*
 * Completes an Instagram web login as an extension on the login activity. It requests the user's
 * info using the session's ds_user_id and session cookies. On success it saves the username, the
 * activity's cookie and a JSON profile summary in AppGlobals.prefs, then finishes with RESULT_OK.
 * Any exception is logged, recorded as a failure event, and ends with RESULT_CANCELED. The request
 * uses a blocking execute, so it blocks whichever thread the caller's dispatcher supplies.
 */
package app.instagram

import analytics.AnalyticsCounters
import android.app.Activity
import app.AppGlobals
import app.support.firebaseAnalyticWrapper
import androidx.core.content.edit
import logging.ErrorLogger
import download.insta.videos.igdownloader.igstories.repost.ui.activities.login_webviews.LoginInstagramWebViewActivity
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Fetches the logged-in Instagram user's info with [OkHttpClient], stores the account
 * in preferences and finishes [LoginInstagramWebViewActivity] with the login result.
 */
suspend fun LoginInstagramWebViewActivity.instagramLogin() {
    // With no session or an empty ds_user_id, this returns without setting a result or finishing
    // the activity.
    val session = session ?: return
    if (session.cookieDsUserId.isNullOrEmpty()) return

    try {
        val url = String.format(
            "https://i.instagram.com/api/v1/users/%s/info",
            session.cookieDsUserId
        )
        // newBuilder derives a client from the shared one, with an 8 s connect timeout and a 10 s
        // read timeout.
        val client = AnalyticsCounters.httpClient.newBuilder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder()
            .addHeader("User-Agent", "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+")
            .addHeader("Referer", "https://instagram.com")
            .addHeader("Cookie", "ds_user_id=${session.cookieDsUserId};sessionid=${session.cookieSessionId}")
            .url(url)
            .build()

        val response = client.newCall(request).execute()
        // A non-2xx reply is a failed login, like the errors below.
        if (!response.isSuccessful) {
            response.close()
            throw java.io.IOException("user info: HTTP " + response.code)
        }

        val responseData = response.body?.string()
        response.body?.close()

        // A null body becomes "", for which JSONObject throws; getJSONObject and getString also
        // throw when "user" or "username" is missing, and each of these ends up on the failure
        // path.
        val responseObj = JSONObject(responseData ?: "")
        val userObj = responseObj.getJSONObject("user")
        val username = userObj.getString("username")
        val profilePicUrl = userObj.optString("profile_pic_url", "")

        // Store the account name and its login cookie
        cookie?.let {
            // Account data is stored only when cookie is non-null, but success is reported either
            // way.
            val prefs = AppGlobals.prefs
            prefs.edit { putString("insta_account_username", username) }

            // The key includes the username, so each account keeps its own cookie.
            prefs.edit { putString("insta_account_cookie_$username", it) }

            // Also store the account's profile info as JSON
            val accountObj = JSONObject()
            accountObj.put("username", username)
            accountObj.put("pk", userObj.optString("pk", ""))
            accountObj.put("profile_pic_url", profilePicUrl)
            accountObj.put("is_private", userObj.optBoolean("is_private", false))
            accountObj.put("is_verified", userObj.optBoolean("is_verified", false))
            accountObj.put("media_count", userObj.optInt("media_count", 0))
            // opt calls return null when the field is absent, and putting null leaves that key out
            // of the stored JSON.
            accountObj.put("hd_profile_pic_versions", userObj.optJSONArray("hd_profile_pic_versions"))
            accountObj.put("hd_profile_pic_url_info", userObj.optJSONObject("hd_profile_pic_url_info"))
            
            prefs.edit { 
                putString("instagram_account_$username", accountObj.toString()) 
            }
        }

        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("instagramLoginSuccess", null)
        setResult(Activity.RESULT_OK)
        finish()
        // Returning here skips the failure handling below.
        return
    } catch (e: Exception) {
        ErrorLogger.d(e)
    }

    // This is reached only after a caught exception, for example a network, HTTP status, JSON or timeout error.
    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("instagramLoginFail", null)
    setResult(Activity.RESULT_CANCELED)
    finish()
}
