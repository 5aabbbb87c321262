/*
 * Handles clicks for several home-screen views, with the action code given at construction
 * choosing the behaviour. Action 0 copies the URL field's text into the fragment's url and starts
 * extraction. Action 1 pastes the clipboard's first item into that field only when it is an http
 * or https URL, and otherwise shows a toast. Any other code simulates a tap on the extract button.
 * Actions 0 and 1 log an analytics event for each outcome, but the fallback logs nothing.
 */
package app.downloads

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.URLUtil
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import app.support.firebaseAnalyticWrapper
import download.insta.videos.igdownloader.igstories.repost.R

class HomeClickListener(val fragment: HomeFragment, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // action selects which of the fragment's views this listener serves
        when (action) {
            0 -> {
                val mFirebaseInstance = firebaseAnalyticWrapper

                val mFirebaseAnalytics = mFirebaseInstance.firebaseAnalytics

                mFirebaseAnalytics.logEvent("clickExtractDownloadOptions", null)

                val binding = fragment.binding
                // The string template turns a null text into the literal "null", so url is never
                // null but may hold that word.
                fragment.url = "${(binding.editTextTweetUrl as AppCompatEditText).text}"
                fragment.extractDownloadUrls(true)
            }
            1 -> {
                val clipboard =
                    fragment.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Only the first clip item is read. A missing clip gives "", and a null item or
                // null text gives the string "null".
                val pastedText =
                    if (clipboard.hasPrimaryClip()) "${clipboard.primaryClip?.getItemAt(0)?.text}" else ""

                if (pastedText.isNotEmpty() && (URLUtil.isHttpUrl(pastedText) || URLUtil.isHttpsUrl(
                        pastedText
                    ))
                ) {
                    val binding = fragment.binding
                    (binding.editTextTweetUrl as AppCompatEditText).setText(pastedText)

                    val mFirebaseInstance = firebaseAnalyticWrapper

                    val mFirebaseAnalytics = mFirebaseInstance.firebaseAnalytics

                    mFirebaseAnalytics.logEvent("pasteUrlSuccess", null)
                } else {
                    Toast.makeText(
                        fragment.requireActivity().applicationContext,
                        fragment.getString(R.string.no_found_copied_text_to_paste),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    val mFirebaseInstance = firebaseAnalyticWrapper

                    val mFirebaseAnalytics = mFirebaseInstance.firebaseAnalytics

                    mFirebaseAnalytics.logEvent("pasteUrlFail", null)
                }
            }
            else -> {
                val binding = fragment.binding
                // Runs whatever click listener the extract button has, as if the user had tapped
                // it.
                binding.buttonExtractDownloadUrls.performClick()
            }
        }
    }
}
