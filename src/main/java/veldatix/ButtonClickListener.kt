/*
 * Handles clicks for two controls of VeldaTixFragment, chosen by the index given at construction:
 * 0 opens the Instagram login web view, and any other index searches users by the text typed in
 * editTextQ. A search only starts when the fragment has a non-empty cookie; otherwise the login
 * dialog is shown instead. Both paths log an analytics event.
 */
package veldatix

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.download.UrlItem
import app.support.KeyboardUtils
import app.support.firebaseAnalyticWrapper
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.login_webviews.LoginInstagramWebViewActivity
import kotlinx.coroutines.launch

class ButtonClickListener(private val owner: VeldaTixFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> {
                firebaseAnalyticWrapper.firebaseAnalytics.logEvent("storiesClickLoginInstagram", null)
                val launcher = owner.loginLauncher
                // With no launcher registered, the click only logs the analytics event.
                if (launcher != null) {
                    val activity = owner.activity
                    val mainActivity = activity as MainActivity
                    launcher.launch(Intent(mainActivity, LoginInstagramWebViewActivity::class.java), null)
                }
            }
            else -> {
                val binding = owner.binding
                val itr = binding.editTextQ.text.toString()
                // An empty query does nothing at all: no scroll, no search and no analytics event.
                if (itr.length != 0) {
                    binding.recyclerViewSearchUsersResult.scrollToPosition(0)
                    val activity = owner.activity
                    if (activity != null) {
                        KeyboardUtils.hideKeyboard(activity, binding.editTextQ)
                    }
                    // An empty cookie means there is no login session, so the login dialog
                    // replaces the search and the progress bar stays hidden.
                    if (owner.getCookie().length == 0) {
                        owner.showLoginDialog()
                    } else {
                        binding.progressBar.visibility = View.VISIBLE
                        owner.uiScope.launch {
                            owner.searchUsers(itr)
                        }
                    }
                    // The search event is logged whether the search ran or the login dialog was
                    // shown.
                    val bundle = Bundle()
                    bundle.putString("search_text", itr)
                    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("storiesSearchUser", bundle)
                }
            }
        }
    }
}
