/*
 * Shows a horizontal list of accounts that have stories and a vertical list of user search
 * results, both gated on a session cookie kept in shared preferences. onCreateView builds the
 * binding by looking up each required view in turn. onViewCreated then registers the login
 * launcher, attaches adapters and listeners, and calls loadUsersWithStory. That method fetches the
 * tray off the main thread, refills usersWithStory in place and redraws the list. An empty cookie
 * or a needLogin result opens showLoginDialog instead, whose positive button launches the login
 * web view through loginLauncher.
 */
package veldatix

import callbacks.LoginResultCallback
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.download.UrlItem
import app.downloadoptions.StoryAdapter
import app.downloadoptions.UserAdapter
import app.downloads.ImeActionClickListener
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.login_webviews.LoginInstagramWebViewActivity
import extractors.InstagramExtractor2
import app.support.firebaseAnalyticWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ErrorLogger
import org.json.JSONObject
import analytics.AnalyticsCounters
import veldatix.FragmentInstaStoriesBinding as FragmentBinding
import app.AppGlobals

class VeldaTixFragment: Fragment() {

    /**
     * Assigned in onCreateView; any use before that throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentBinding
    var job: Job? = null
    /**
     * Stays null until onViewCreated; while null, the safe call in loadUsersWithStory yields no
     * result and nothing is updated.
     */
    var storiesRepository: InstagramExtractor2? = null
    /**
     * Null until onViewCreated registers it, so the dialog's ?.launch does nothing before then.
     */
    var loginLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * The cookie key is built from the stored username: "alice" gives
     * "insta_account_cookie_alice". With no username stored, the cached cookie field is returned
     * unchanged, starting as "". A username without a cookie entry resets it to the "" default.
     */
    fun getCookie(): String {
        AppGlobals.prefs.getString("insta_account_username", null)?.let { username ->
            AppGlobals.prefs.getString("insta_account_cookie_" + username, "")?.let { cookie = it }
        }
        return cookie
    }

    /**
     * Both scopes use the IO dispatcher, so every view change inside them must switch to
     * Dispatchers.Main first.
     */
    val uiScope = AppGlobals.createScope(Dispatchers.IO)
    val ioScope = AppGlobals.createScope(Dispatchers.IO)
    /**
     * The same list object is handed to StoryAdapter, so it is only cleared and appended, never
     * reassigned. Each entry is a whole tray item whose user object has a username.
     */
    val usersWithStory = ArrayList<JSONObject>()
    /**
     * Shared with UserAdapter in the same way; entries may carry a for_native_ad marker, filtered
     * in onViewCreated.
     */
    val searchResults = ArrayList<JSONObject>()
    /**
     * Cache written by getCookie on every call; read it through getCookie, not directly.
     */
    @JvmField var cookie: String = ""

    fun loadUsersWithStory() {
        if (getCookie().isEmpty()) {
            showLoginDialog()
            return
        }
        // The loading text appears only when the list is empty, so a refresh keeps the previous
        // stories visible.
        if (usersWithStory.size < 1) {
            binding.textViewUsersHasStoryLoading.visibility = View.VISIBLE
        }
        uiScope.launch {
            try {
                val resultNode = storiesRepository?.fetchStoryTray(UrlItem("", getCookie()))
                // A null result skips all list and view updates, while the finally block still
                // hides the loading text.
                withContext(Dispatchers.Main) { resultNode?.let {
                    // needLogin leaves the list untouched and only prompts for login.
                    if (it.needLogin) {
                        withContext(Dispatchers.Main) {
                            showLoginDialog()
                        }
                    } else {
                        val usersHasStory = it.extraDataJsonObj.optJSONArray("users_has_story")
                        usersHasStory?.also {
                            // Cleared only when the response contains "users_has_story", so a
                            // response without it keeps the old list.
                            usersWithStory.clear()
                            for (i in 0 until usersHasStory.length()) {
                                // An entry without a "user" object is skipped. A user object
                                // without "username" makes getString throw, which jumps to the
                                // catch and leaves only the entries added so far.
                                usersHasStory.getJSONObject(i).optJSONObject("user")?.getString("username")?.let {
                                    usersWithStory.add(usersHasStory.getJSONObject(i))
                                }
                            }
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    // By the time the fetch finishes, the fragment may be hidden or detached, and
                    // touching views then is skipped.
                    if (isVisible) {
                        binding.recyclerViewStories.adapter?.notifyDataSetChanged()
                    }
                } }
            } catch (e: Exception) {
                // Failures are only logged; the user sees the list as it was.
                ErrorLogger.log(e)
            } finally {
                // Runs on success, login prompt and failure alike, so the loading text never stays
                // on screen.
                withContext(Dispatchers.Main) {
                    if (isVisible) {
                        binding.textViewUsersHasStoryLoading.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Exactly one of the login button and the search input is visible, chosen by whether a cookie
     * is stored.
     */
    fun updateLoginView() {
        if (getCookie().isEmpty()) {
            binding.buttonLoginInstagram.visibility = View.VISIBLE
            binding.relativeLayoutSearchInputContainer.visibility = View.GONE
        } else {
            binding.buttonLoginInstagram.visibility = View.GONE
            binding.relativeLayoutSearchInputContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Needs an attached host activity: requireActivity throws IllegalStateException otherwise.
     */
    fun showLoginDialog() {
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("storiesShowInstaLoginDialog", null)
        val theActivity = requireActivity() as AppCompatActivity
        val dialogOnClickListener = object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Only the positive button opens the login web view, and its result goes to
                // LoginResultCallback. Any other button only logs an event.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickOkOpenInstaLoginWebView", null)
                    // The host activity is cast to MainActivity, so hosting this fragment
                    // elsewhere throws ClassCastException here.
                    loginLauncher?.launch(Intent(activity as MainActivity, LoginInstagramWebViewActivity::class.java))
                } else {
                    firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickCancelOpenInstaLoginWebView", null)
                }
            }
        }
        val title = getString(R.string.login_instagram)
        val message = getString(R.string.login_instagram_popup_info)
        val positiveButtonText: String? = getString(R.string.login)
        val negativeButtonText: String? = getString(R.string.cancel)
        val applicationContext = theActivity.applicationContext
        val dialogBuilder = AlertDialog.Builder(theActivity).let { builder ->
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(positiveButtonText?: applicationContext.getString(R.string.yes), dialogOnClickListener)
            builder.setNegativeButton(negativeButtonText?: applicationContext.getString(R.string.no), dialogOnClickListener)
            return@let builder
        }
        dialogBuilder.create().show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the container passed in is not used.
        val fragmentView = layoutInflater.inflate(R.layout.fragment_insta_stories, null, false)
        // Tracks the id of the view being looked up, reported if it is missing
        var missingViewId = R.id.buttonLoginInstagram
        // Eight views are checked in a fixed order. Each step updates missingViewId before its
        // lookup, so the first absent view stops the chain and is the one reported.
        val buttonLoginInstagram = ViewBindings.findChildViewById<AppCompatButton>(fragmentView, R.id.buttonLoginInstagram)
        if (buttonLoginInstagram != null) {
            missingViewId = R.id.editTextQ
            val editTextQ = ViewBindings.findChildViewById<AppCompatEditText>(fragmentView, R.id.editTextQ)
            if (editTextQ != null) {
                missingViewId = R.id.imageViewSearch
                val imageViewSearch = ViewBindings.findChildViewById<AppCompatImageView>(fragmentView, R.id.imageViewSearch)
                if (imageViewSearch != null) {
                    missingViewId = R.id.progressBar
                    val progressBar = ViewBindings.findChildViewById<ProgressBar>(fragmentView, R.id.progressBar)
                    if (progressBar != null) {
                        missingViewId = R.id.recyclerViewSearchUsersResult
                        val recyclerViewSearchUsersResult = ViewBindings.findChildViewById<RecyclerView>(fragmentView, R.id.recyclerViewSearchUsersResult)
                        if (recyclerViewSearchUsersResult != null) {
                            missingViewId = R.id.recyclerViewStories
                            val recyclerViewStories = ViewBindings.findChildViewById<RecyclerView>(fragmentView, R.id.recyclerViewStories)
                            if (recyclerViewStories != null) {
                                missingViewId = R.id.relativeLayoutSearchInputContainer
                                val relativeLayoutSearchInputContainer = ViewBindings.findChildViewById<RelativeLayout>(fragmentView, R.id.relativeLayoutSearchInputContainer)
                                if (relativeLayoutSearchInputContainer != null) {
                                    missingViewId = R.id.textViewUsersHasStoryLoading
                                    val textViewUsersHasStoryLoading = ViewBindings.findChildViewById<AppCompatTextView>(fragmentView, R.id.textViewUsersHasStoryLoading)
                                    if (textViewUsersHasStoryLoading != null) {
                                        // Reached only when all eight lookups succeeded, which is
                                        // what makes the lateinit binding safe to use afterwards.
                                        binding = FragmentBinding(
                                            fragmentView,
                                            buttonLoginInstagram,
                                            editTextQ,
                                            imageViewSearch,
                                            progressBar,
                                            recyclerViewSearchUsersResult,
                                            recyclerViewStories,
                                            relativeLayoutSearchInputContainer,
                                            textViewUsersHasStoryLoading
                                        )
                                        return binding.root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Converts the failing id into its resource name so the exception message names the view.
        val resourceName = fragmentView.resources.getResourceName(missingViewId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onResume() {
        super.onResume()

        // Hides the progress bar each time the fragment returns to the foreground.
        binding.progressBar.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registration must happen before the fragment is started; registering later throws
        // IllegalStateException.
        loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), LoginResultCallback(this, 26))

        // Drop native ad placeholder entries from the search results
        if (searchResults.size > 0) {
            // Indices are collected first and removed from the last to the first, so earlier
            // indices stay valid: markers at 2 and 5 remove index 5, then 2.
            val nativeAdPositions = ArrayList<Int>()
            searchResults.forEachIndexed { index, jsonObject ->
                val forNativeAd = jsonObject.optString("for_native_ad", "")
                val isNativeAd = forNativeAd == "__nativead__"
                if (isNativeAd) {
                    nativeAdPositions.add(index)
                }
            }
            for (i in nativeAdPositions.indices.reversed()) {
                searchResults.removeAt(nativeAdPositions[i])
            }
        }
        // Created before loadUsersWithStory runs below, so the first fetch has an extractor.
        storiesRepository = InstagramExtractor2()
        binding.textViewUsersHasStoryLoading.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
        binding.recyclerViewStories.layoutManager = LinearLayoutManager(activity?.applicationContext, LinearLayoutManager.HORIZONTAL, false)
        // Adapters get the shared lists themselves, which is why loadUsersWithStory can just
        // mutate usersWithStory and call notifyDataSetChanged.
        binding.recyclerViewStories.adapter = StoryAdapter(activity as AppCompatActivity, usersWithStory, UserStoryClickListener(this))
        binding.recyclerViewSearchUsersResult.layoutManager = LinearLayoutManager(activity?.applicationContext, LinearLayoutManager.VERTICAL, false)
        binding.recyclerViewSearchUsersResult.adapter = UserAdapter(activity as AppCompatActivity, searchResults, SearchUserClickListener(this))
        // The same listener class serves both views, told apart by the code passed with the
        // fragment.
        binding.buttonLoginInstagram.setOnClickListener(ButtonClickListener(this, 0))
        binding.imageViewSearch.setOnClickListener(ButtonClickListener(this, 1))
        binding.editTextQ.setOnEditorActionListener(ImeActionClickListener(this, 1))
        // With no cookie this opens the login dialog at once, and updateLoginView then shows the
        // login button in place of the search input.
        loadUsersWithStory()
        updateLoginView()
        AnalyticsCounters.refreshBanner(requireActivity() as AppCompatActivity, true)
    }
}
