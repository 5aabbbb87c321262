/*
 * Shows the Instagram login page in a WebView and, after each page finishes, reads the cookies for
 * that URL to build an InstagramRequestData session. setupWebView configures and loads the page,
 * clears the cookie store and installs a client whose onPageFinished calls extractSession.
 * extractSession stores the raw cookie string and the parsed session on the activity's fields.
 * Once sessionid, csrftoken and ds_user_id are all present, it launches instagramLogin on the IO
 * scope. loginJob keeps at most one such launch active, and onDestroy cancels the scope so a
 * pending login stops with the screen.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities.login_webviews

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import app.AppGlobals
import databinding.ActivityLoginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.ErrorLogger
import app.instagram.CookieDomains
import app.instagram.instagramLogin
import app.support.firebaseAnalyticWrapper
import app.download.InstagramRequestData

class LoginInstagramWebViewActivity : AppCompatActivity() {

    /**
     * Raw cookie string from the last finished page; it is replaced on every extractSession call,
     * possibly with null.
     */
    var cookie: String? = null
    /**
     * Parsed session from the last extractSession call; null until all three required cookies are
     * present.
     */
    var session: InstagramRequestData? = null
    /**
     * Holds the running instagramLogin launch so that later page loads don't start a second one
     * while it is active.
     */
    private var loginJob: Job? = null

    private val scope = AppGlobals.createScope(Dispatchers.IO)
    private lateinit var binding: ActivityLoginBinding

    companion object {
        private const val DEFAULT_FLAG = 0

        /**
         * Runs on the UI thread from onPageFinished and writes the activity's private fields and
         * views, which a companion function may reach.
         */
        fun extractSession(activity: LoginInstagramWebViewActivity, url: String) {
            activity.binding.progressBar.visibility = View.GONE
            CookieManager.getInstance().flush()

            val cookie = CookieManager.getInstance().getCookie(url)
            activity.cookie = cookie

            var session: InstagramRequestData? = null
            var c_sessionid = ""
            var c_csrftoken = ""
            var c_ds_user_id = ""
            if (cookie != null){
                val cookies_list = cookie.split(";")
                cookies_list.forEach {
                    // Takes the text after the first '=', so " csrftoken=abc" gives "abc"; a piece
                    // without '=' throws, and the catch in onPageFinished logs it.
                    val cvalue = it.split("=").toTypedArray()[1]
                    when {
                        it.contains("sessionid=") -> c_sessionid = cvalue
                        it.contains("csrftoken=") -> c_csrftoken = cvalue
                        it.contains("ds_user_id=") -> c_ds_user_id = cvalue
                    }
                }

                // The request data is only built once all three session cookies are present
                if (c_sessionid.isNotEmpty() && c_csrftoken.isNotEmpty() && c_ds_user_id.isNotEmpty())
                    // A second pass over the same pieces fills the remaining fields, and the three
                    // required values reuse those parsed above.
                    session = InstagramRequestData().apply {
                        this.cookie = cookie
                        cookie.split(";").forEach {
                            val name = it.trim()
                            when {
                                // For the trimmed piece "mid=XYZ", dropping the 4 characters of
                                // "mid=" leaves "XYZ"; the when takes only the first matching
                                // branch for each piece.
                                it.contains("mcd=") -> cookieMcd = name.substring(startIndex = 4)
                                it.contains("mid=") -> cookieMid = name.substring(startIndex = 4)
                                it.contains("csrftoken=") -> csrfToken = c_csrftoken

                                it.contains("ds_user_id=") -> cookieDsUserId = c_ds_user_id
                                it.contains("sessionid=") -> cookieSessionId = c_sessionid
                                // "urlgen=" is 7 characters, so substring(7) leaves just its
                                // value.
                                it.contains("urlgen=") -> cookieUrlGen = name.substring(startIndex = 7)
                            }
                        }

                    }
            }
            activity.session = session
            // isActive != true also holds when loginJob is null, so the first complete session
            // starts a login, and a finished or cancelled job allows another.
            if (session != null && activity.loginJob?.isActive != true)
                activity.loginJob = activity.scope.launch { activity.instagramLogin() }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        binding.webView.settings.loadsImagesAutomatically = true
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webView.settings.builtInZoomControls = true
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.userAgentString =
            "Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
        binding.webView.loadUrl("https://www.instagram.com/accounts/login/")
        CookieManager.getInstance().removeAllCookies(CookieDomains.instagram)

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView, str: String) {
                super.onLoadResource(view, str)
                // Trims the URL of spaces and control characters, so a blank resource URL is
                // ignored.
                if (str.trim { it <= ' ' }.isNotEmpty())
                    if (str == "https://www.instagram.com/"
                        || str.contains("one_tap_web_login/")
                        || str.contains("only_stories")
                    ) {
                        binding.progressBar.visibility = View.VISIBLE
                        binding.webView.visibility = View.VISIBLE
                    }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                binding.progressBar.visibility = View.VISIBLE

                if (binding.swipeRefresh.isRefreshing) {
                    binding.swipeRefresh.isRefreshing = false
                }

            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                binding.progressBar.visibility = View.GONE
                try {
                    // Runs after every finished page, so the session fields follow the cookies of
                    // the latest page; a parsing exception is logged and the page stays open.
                    extractSession(this@LoginInstagramWebViewActivity, url)
                } catch (error: Exception) {
                    ErrorLogger.d(error)
                }

            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // All navigations stay inside this WebView; returning true tells the platform the
                // app handled them.
                binding.webView.loadUrl(url)
                return true
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.urlText.text = "https://www.instagram.com/accounts/login/"

        setupWebView()

        // Pulling to refresh finishes the activity rather than reloading the page.
        binding.swipeRefresh.setOnRefreshListener { DEFAULT_FLAG.also { finish() } }
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("openScreenInstaLoginWebView", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the scope, which stops an instagramLogin coroutine still running when the
        // activity is destroyed.
        scope.cancel()
    }
}
