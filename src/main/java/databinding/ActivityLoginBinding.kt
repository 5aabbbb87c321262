/*
 * Inflates the login layout and hands back its web view, progress bar, pull-to-refresh and address
 * text as fields.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The views of activity_login, in the form view binding gives.
 */
class ActivityLoginBinding(
    val root: LinearLayout,
    val urlText: TextView,
    val progressBar: ProgressBar,
    val swipeRefresh: SwipeRefreshLayout,
    val webView: WebView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityLoginBinding {
            // Inflated with no parent, so the root's own layout attributes wait until the caller
            // attaches it, as through setContentView; the cast throws if the layout's outermost
            // element is not a LinearLayout.
            val root = inflater.inflate(R.layout.activity_login, null, false) as LinearLayout
            return ActivityLoginBinding(root, root.findViewById<TextView>(R.id.urlText)!!, root.findViewById<ProgressBar>(R.id.progressBar)!!,
                root.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!, root.findViewById<WebView>(R.id.webView)!!)
        }
    }
}
