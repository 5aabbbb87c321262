/*
 * Shows the Facebook login page in a WebView and watches each navigation for the session cookies
 * that mark a finished login. setupWebView configures the WebView, loads the page, clears the
 * cookie store and installs a client whose shouldOverrideUrlLoading does the cookie check. Once
 * both c_user and xs are seen, the user id and the full cookie string are written to
 * AppGlobals.prefs, an analytics event is logged and the activity finishes with RESULT_OK. Pulling
 * the swipe-refresh layout closes the screen without setting a result.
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
import androidx.core.content.edit
import app.AppGlobals
import databinding.ActivityLoginBinding
import kotlinx.coroutines.Dispatchers
import app.instagram.CookieDomains
import app.support.firebaseAnalyticWrapper

class LoginFacebookWebViewActivity : AppCompatActivity() {

    private val scope = AppGlobals.createScope(Dispatchers.IO)
    private lateinit var binding: ActivityLoginBinding

    companion object {
        private const val DEFAULT_FLAG = 0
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

        binding.webView.loadUrl("https://www.facebook.com/login/")
        // Clears every cookie in the shared CookieManager store, not only Facebook ones, so an
        // earlier session cannot pass the check below; CookieDomains.facebook is passed as the
        // completion callback argument.
        CookieManager.getInstance().removeAllCookies(CookieDomains.facebook)

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView, str: String) {
                super.onLoadResource(view, str)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                binding.progressBar.visibility = View.VISIBLE

                // A pull gesture leaves the swipe indicator spinning, so it is cleared as soon as
                // a new page begins.
                if (binding.swipeRefresh.isRefreshing) {
                    binding.swipeRefresh.isRefreshing = false
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                binding.progressBar.visibility = View.GONE
            }

            // Every navigation is loaded in this same WebView and also serves as the point where
            // cookies for the target URL are checked; returning true tells WebView the app handled
            // it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                binding.webView.loadUrl(url)
                binding.progressBar.visibility = View.GONE
                CookieManager.getInstance().flush()

                // getCookie returns null when no cookies exist for the URL, and then nothing is
                // saved.
                val cookie = CookieManager.getInstance().getCookie(url)
                if (cookie != null) {
                    var user = ""
                    // Counts the c_user and xs cookies
                    var cookiesCount = 0
                    // For "c_user=123; xs=abc; fr=x" the pieces are "c_user=123", " xs=abc" and "
                    // fr=x"; trimming and dropping the 7 characters of "c_user=" gives "123", and
                    // cookiesCount reaches 2.
                    val cookies = cookie.split(";")

                    cookies.forEach {
                        if (it.contains("c_user=")) {
                            user = it.trim().substring(startIndex = 7)
                        } else if (!it.contains("xs=")) {
                            // Pieces that are neither c_user nor xs skip the increment;
                            // return@forEach acts as continue.
                            return@forEach
                        }
                        cookiesCount++
                    }

                    if (cookiesCount >= 2 && user.isNotEmpty()) {
                        AppGlobals.prefs.edit {
                            putString("facebook_account_username", user)
                        }
                        AppGlobals.prefs.edit {
                            // The cookie string is keyed by user id, so each account keeps its own
                            // entry while facebook_account_username holds the latest one.
                            putString("facebook_account_cookie_$user", cookie)
                        }
                        firebaseAnalyticWrapper.firebaseAnalytics.logEvent(
                            "facebookLoginSuccess",
                            null
                        )
                        // RESULT_OK tells the caller a session was saved; other exits leave the
                        // default RESULT_CANCELED.
                        setResult(RESULT_OK)
                        finish()
                    }
                }
                return true
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.urlText.text = "https://www.facebook.com/login/"

        setupWebView()

        // Pulling to refresh finishes the activity rather than reloading the page.
        binding.swipeRefresh.setOnRefreshListener { DEFAULT_FLAG.also { finish() } }
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("openScreenFacebookLoginWebView", null)
    }
}
