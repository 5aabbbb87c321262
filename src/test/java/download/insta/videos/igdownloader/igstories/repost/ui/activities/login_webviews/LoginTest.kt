package download.insta.videos.igdownloader.igstories.repost.ui.activities.login_webviews

import android.app.Activity
import android.webkit.CookieManager
import android.webkit.WebView
import app.AppGlobals
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sites.SiteStandIn

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var sites: SiteStandIn

    @Before
    fun setUp() {
        sites = SiteStandIn(mapOf("me.jpg" to ByteArray(16))).start()
    }

    @After
    fun tearDown() = sites.stop()

    private fun waitFinishing(activity: Activity) {
        val deadline = System.currentTimeMillis() + 5_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    @Test
    fun instagramLoginSavesTheAccountFromTheSessionCookies() {
        val activity = Robolectric.buildActivity(LoginInstagramWebViewActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(download.insta.videos.igdownloader.igstories.repost.R.id.webView)!!
        val url = "https://www.instagram.com/"
        val cookies = CookieManager.getInstance()

        cookies.setCookie(url, "csrftoken=abc")
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        Thread.sleep(300)
        assertFalse(activity.isFinishing)

        cookies.setCookie(url, "sessionid=s3ss")
        cookies.setCookie(url, "ds_user_id=777")
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        waitFinishing(activity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("standin_user", AppGlobals.prefs.getString("insta_account_username", null))
        assertEquals(cookies.getCookie(url), AppGlobals.prefs.getString("insta_account_cookie_standin_user", null))
        val request = sites.requests.first { it.requestLine.contains("/api/v1/users/777/info ") }
        assertEquals("ds_user_id=777;sessionid=s3ss", request.getHeader("Cookie"))
    }

    @Test
    fun instagramLoginThatTheServerRefusesEndsCancelled() {
        val activity = Robolectric.buildActivity(LoginInstagramWebViewActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(download.insta.videos.igdownloader.igstories.repost.R.id.webView)!!
        val url = "https://www.instagram.com/"
        // the stand-in knows no user of this id and answers 404
        listOf("csrftoken=abc", "sessionid=s3ss", "ds_user_id=gone").forEach { CookieManager.getInstance().setCookie(url, it) }
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        waitFinishing(activity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun facebookLoginSavesTheAccountOnceBothCookiesAreThere() {
        val activity = Robolectric.buildActivity(LoginFacebookWebViewActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(download.insta.videos.igdownloader.igstories.repost.R.id.webView)!!
        val url = "https://www.facebook.com/home.php"
        val cookies = CookieManager.getInstance()

        cookies.setCookie(url, "c_user=1234")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
        assertFalse(activity.isFinishing)

        cookies.setCookie(url, "xs=token")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("1234", AppGlobals.prefs.getString("facebook_account_username", null))
        assertEquals(cookies.getCookie(url), AppGlobals.prefs.getString("facebook_account_cookie_1234", null))
    }
}
