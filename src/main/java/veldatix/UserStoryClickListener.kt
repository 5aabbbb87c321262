/*
 * Handles a tap on a story item by showing the fragment's progress bar and starting a coroutine in
 * the fragment's uiScope that fetches the story reel for the item's "id" using the fragment's
 * cookie. The reel JSON and its items are written into static fields on InstaStoryViewActivity,
 * and that activity is then started on the main thread. Failures are logged, and the progress bar
 * is hidden in the finally block on every path.
 */
package veldatix

import android.content.Intent
import android.view.View
import app.download.UrlItem
import app.support.firebaseAnalyticWrapper
import app.downloadoptions.StoryAdapter
import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaStoryViewActivity
import app.AppGlobals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ErrorLogger
import org.json.JSONObject

class UserStoryClickListener(private val fragment: VeldaTixFragment) : StoryAdapter.StoryClickListener {
    override fun onStoryClick(item: JSONObject, position: Int) {
        fragment.binding.progressBar.visibility = View.VISIBLE
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("storiesClickStoryItem", null)
        // Cancelling the earlier job means a quick second tap leaves only the latest fetch
        // running, and the isActive checks below drop a stale result.
        fragment.job?.cancel()
        fragment.job = fragment.uiScope.launch {
            try {
                fragment.storiesRepository
                    ?.fetchStoryReel(UrlItem("", fragment.getCookie()), item.getString("id"))
                    ?.takeIf { isActive }?.let { heightMediaWithExtraData ->
                        val reelsMedia = heightMediaWithExtraData.extraDataJsonObj.getJSONObject(
                            "reels_media"
                        )
                        InstaStoryViewActivity.reelsMedia = reelsMedia
                        // If the reel has no "items" array, no activity is started, though
                        // reelsMedia has already been replaced.
                        reelsMedia.optJSONArray("items")
                            ?.let { storiesList ->
                                InstaStoryViewActivity.storyItems.clear()
                                (0 until storiesList.length()).forEach { i ->
                                    InstaStoryViewActivity.storyItems
                                        .add(storiesList.getJSONObject(i))
                                }
                                // The activity is started on the main dispatcher, and isActive is
                                // checked again so that a job cancelled during the switch opens no
                                // screen.
                                withContext(Dispatchers.Main) {
                                    if (isActive) {
                                        val intent = Intent(fragment.activity, InstaStoryViewActivity::class.java)
                                        fragment.startActivity(intent)
                                    }
                                }
                            }
                    }
            } catch (e: Exception) {
                // A missing "id" or "reels_media" key makes getString or getJSONObject throw a
                // JSONException, which ends up here.
                ErrorLogger.log(e)
                firebaseAnalyticWrapper.firebaseAnalytics.logEvent("storiesClickStoryItemExtractErr", null)
            } finally {
                // Only touches the binding while the fragment has its view, shown or hidden.
                if (fragment.view != null) {
                    withContext(Dispatchers.Main) {
                        fragment.binding.progressBar.visibility = View.GONE
                    }
                }
            }
        }
    }
}
