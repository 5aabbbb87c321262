/*
 * Reacts to taps on user search results in VeldaTixFragment. A profile-photo tap opens the HD
 * profile photo screen with the user's name and low-resolution photo URL. A stories tap fetches
 * that user's story reel and passes it to InstaStoryViewActivity through its shared reelsMedia and
 * storyItems fields, which are filled before the activity starts. Each tap cancels and replaces
 * the fragment's job, so only the latest fetch stays active.
 */
package veldatix

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.download.UrlItem
import app.downloadoptions.UserAdapter
import app.support.firebaseAnalyticWrapper
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaHdProfilePhotoActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ErrorLogger
import org.json.JSONObject

internal class SearchUserClickListener(private val owner: VeldaTixFragment) : UserAdapter.UserActionListener {
    override fun onProfilePhotoClick(item: JSONObject, position: Int) {
        // The item must hold a user object with username and profile_pic_url; a missing key throws
        // JSONException on the click path.
        val jsonObject = item.getJSONObject("user")
        val intent = Intent(owner.activity, InstaHdProfilePhotoActivity::class.java)
        intent.putExtra("username", jsonObject.getString("username"))
        intent.putExtra("lowProfilePhotoUrl", jsonObject.getString("profile_pic_url"))
        owner.startActivity(intent)
    }

    // Loads the user's stories and opens the story viewer when there are any.
    override fun onStoriesClick(item: JSONObject, position: Int) {
        val binding = owner.binding
        val progressBar = binding.progressBar
        progressBar.visibility = View.VISIBLE
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("storiesClickSearchUsrItem", null)
        val job = owner.job
        if (job != null) {
            job.cancel(null)
        }
        // Because the previous job is cancelled, an older fetch whose coroutine is no longer
        // active skips starting the viewer at the isActive check.
        owner.job = owner.uiScope.launch {
            try {
                val itResult = owner.storiesRepository?.fetchStoryReel(
                    UrlItem("", owner.getCookie()),
                    item.getJSONObject("user").getString("pk")
                )
                // A null result, whether from a missing repository or an empty fetch, opens
                // nothing; the finally block still hides the progress bar.
                if (itResult != null) {
                    val reelsMediaObj = itResult.extraDataJsonObj.getJSONObject("reels_media")
                    reelsMediaObj.also { InstaStoryViewActivity.reelsMedia = it }
                    val items = reelsMediaObj.optJSONArray("items")
                    if (items != null) {
                        // The shared list is cleared before refilling so an earlier user's stories
                        // are not shown; with no items array, the list keeps its old contents and
                        // nothing opens.
                        InstaStoryViewActivity.storyItems.clear()
                        val size = items.length()
                        val list = InstaStoryViewActivity.storyItems
                        for (i in 0 until size) {
                            list.add(items.getJSONObject(i))
                        }
                        withContext(Dispatchers.Main) {
                            if (isActive) {
                                owner.startActivity(Intent(owner.activity, InstaStoryViewActivity::class.java))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception during the fetch or parsing, such as a missing reels_media, is
                // logged; the no-story toast appears only while the fragment is visible.
                ErrorLogger.d(e)
                firebaseAnalyticWrapper.firebaseAnalytics.logEvent("storiesClickSearchUsrItemExtractErr", null)
                if (owner.isVisible) {
                    withContext(Dispatchers.Main) {
                        Toast.makeText(owner.activity?.applicationContext, owner.getString(R.string.no_story_found), 0).show()
                    }
                }
            } finally {
                // The progress bar is hidden after success, an empty result or a failure alike,
                // but only while the fragment is visible.
                if (owner.isVisible) {
                    withContext(Dispatchers.Main) {
                        owner.binding.progressBar.visibility = View.GONE
                    }
                }
            }
        }
    }
}
