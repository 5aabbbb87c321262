/*
 * Runs a user search for the fragment and fills its search result list with user JSON objects from
 * the repository response. It then mixes native ad placeholder rows into that list before
 * refreshing the results RecyclerView. The repository call runs on the caller's dispatcher, while
 * list changes, the login dialog and view updates happen on the main thread. Any exception is
 * logged, and the progress bar is hidden however the search ends.
 */
package veldatix

import android.view.View
import app.download.UrlItem
import app.downloadoptions.UserAdapter as InstaSearchUsersListItemAdapter
import app.downloadoptions.NativeAdInfo
import ads.AdInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import analytics.AnalyticsCounters
import timber.log.Timber

internal suspend fun VeldaTixFragment.searchUsers(query: String) {
    try {
        // The request carries only the cookie and the query. A null repository or a null response
        // leaves the current results untouched.
        val downloadData = storiesRepository?.searchUsers(UrlItem("", getCookie()), query)
        withContext(Dispatchers.Main) { when {
            downloadData == null -> {}
            downloadData.needLogin -> {
                withContext(Dispatchers.Main) {
                    showLoginDialog()
                }
            }
            // A missing "result" object throws JSONException here, which the outer catch logs. A
            // missing "users" array keeps the previous results.
            downloadData.extraDataJsonObj.getJSONObject("result").optJSONArray("users") != null -> {
                searchResults.clear()
                with(downloadData.extraDataJsonObj.getJSONObject("result").getJSONArray("users")) {
                    (0 until length()).forEach {
                        searchResults.add(getJSONObject(it))
                    }
                }
            }
            else -> {}
        }

        withContext(Dispatchers.Main) {
            if (isVisible) {
                with(binding.recyclerViewSearchUsersResult.adapter as InstaSearchUsersListItemAdapter) {
                    // ad
                    if(AnalyticsCounters.adsEnabled && AnalyticsCounters.showNativeAd) {
                        // remove old ads
                        val nativeAdsIndexes = ArrayList<Int>()
                        // Placeholder rows from an earlier pass are found by their marker key, so
                        // they are not counted as user positions below.
                        searchResults.forEachIndexed { index, item ->
                            if (item.optString("for_native_ad", "") == "__nativead__") {
                                nativeAdsIndexes.add(index)
                            }
                        }
                        // Removing from the highest stored index down keeps the lower stored
                        // indexes valid.
                        for (x in nativeAdsIndexes.size - 1 downTo 0) {
                            searchResults.removeAt(nativeAdsIndexes[x])
                        }
                        stories.clear()

                        if (AnalyticsCounters.adsEnabled) {
                            val allLoadedAdsCount: Int = AnalyticsCounters.getAdCount(this.activity)
                            if (allLoadedAdsCount > 0) {
                                if (AnalyticsCounters.adLoader?.getConfig(AdInfo.ADMOB) != null) {
                                    // Ad positions are planned before anything is inserted, and
                                    // adding stories.size shifts each one past the ads planned
                                    // before it. With frequency 5 and first index 2, indexes 2, 5
                                    // and 10 give positions 2, 6 and 12. When an index matches
                                    // both rules, only one ad is planned.
                                    searchResults.forEachIndexed { index, _ ->
                                        if (index > 0 && index % AnalyticsCounters.nativeAdFrequency == 0) {
                                            stories.add(
                                                NativeAdInfo(
                                                    index + stories.size, "small"
                                                )
                                            )
                                        } else if (AnalyticsCounters.firstNativeAdIndex == index) {
                                            stories.add(
                                                NativeAdInfo(
                                                    index + stories.size, "small"
                                                )
                                            )
                                        }
                                    }
                                }

                                stories.forEach {
                                    // A position equal to the list size appends at the end. A
                                    // position beyond the list size gets no placeholder.
                                    if (searchResults.size >= it.position) {
                                        searchResults.add(
                                            it.position, JSONObject()
                                                .apply {
                                                    put(
                                                        "for_native_ad", "__nativead__"
                                                    )
                                                })
                                    }
                                }
                            }
                        }
                    }
                }
                // A full refresh is used because rows may have been removed and inserted anywhere
                // in the list.
                binding.recyclerViewSearchUsersResult.adapter?.notifyDataSetChanged()
            }
        } }
    } catch (e: Exception) {
        Timber.d(e)
    } finally {
        // This runs after a failure too, so the spinner always stops. It is skipped once the
        // fragment is no longer visible.
        withContext(Dispatchers.Main) {
            if (isVisible) {
                binding.progressBar.visibility = View.GONE
            }
        }
    }
}
