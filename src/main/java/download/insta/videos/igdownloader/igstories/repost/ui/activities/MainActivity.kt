/*
 * Builds the main screen's toolbar menu, its three-tab navigator and the bottom navigation, then
 * leaves later work to numbered DelayedAction steps posted on a main-thread handler. Shared text
 * from onCreate or onNewIntent is kept in sharedUrl for a delayed step. Each resume registers this
 * screen for purchase results again and refreshes the finished badge, and outside code sets the
 * badges through the two public methods.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities

import analytics.AnalyticsCounters
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.ui.listeners.AdClickHandler
import app.ui.listeners.DismissHandler
import app.ui.listeners.WatchAdCountdownTimer
import kotlin.jvm.internal.Ref
import ui.dialogs.DialogBinding
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.billing.BillingManager
import app.download.queue.DownloadQueue
import app.ui.listeners.BackPressKeyListener
import app.ui.listeners.DelayedAction
import app.ui.listeners.HomeFragmentSupplier
import app.ui.listeners.DownloadedItemsFragmentFalseSupplier
import app.ui.listeners.VeldaTixFragmentSupplier
import app.ui.listeners.MainNavigationListener
import com.onesignal.OneSignal
import com.trendyol.medusalib.navigator.MultipleStackNavigator
import app.ui.listeners.PurchaseResultHandler
import com.google.android.material.bottomsheet.BottomSheetDialog
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.databinding.ActivityMainBinding

/**
 * The main screen: the bottom navigation with its tabs, the download badges, the shared link and
 * the exit sheet.
 */
class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set from the text of a shared link; it stays null until one arrives, and it is also null
     * when the share carried no text.
     */
    @JvmField var sharedUrl: String? = null
    /**
     * Set when the watch-ad dialog opens; while it is true, the gift item opens no second dialog.
     */
    @JvmField var isDialogShowing = false
    var isRateDialogShown = false
    var canExit = false
    lateinit var backpressExitBottomSheetDialog: BottomSheetDialog
    lateinit var navigator: MultipleStackNavigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The tabs hide the window's action bar, so the layout's toolbar carries the main menu.
        onCreateOptionsMenu(binding.toolbar.menu)
        binding.toolbar.setOnMenuItemClickListener(::onOptionsItemSelected)
        // The suppliers are listed in the same order as TAB_IDS: home, downloaded, stories.
        navigator = MultipleStackNavigator(supportFragmentManager, R.id.container, listOf(HomeFragmentSupplier, DownloadedItemsFragmentFalseSupplier, VeldaTixFragmentSupplier))
        navigator.initialize()
        val navigationListener = MainNavigationListener(this)
        binding.bottomNavigation.setOnNavigationItemSelectedListener(navigationListener)
        // One listener serves both tab selection and opened notifications.
        OneSignal.setNotificationOpenedHandler(navigationListener)

        // Step 2 is posted and setup stops here, so no shared link is handled and no start ad is
        // scheduled.
        if (AnalyticsCounters.redirectToNewApp) {
            handler.post(DelayedAction(this, 2))
            return
        }
        handleSharedText(intent)
        if (AnalyticsCounters.adsEnabled && AnalyticsCounters.showAdOnStart) {
            // The start ad waits one second after setup, and only if ads are enabled and the
            // config asks for it.
            handler.postDelayed(DelayedAction(this, 1), 1000)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        // The gift item shows only when both flags are true.
        menu.findItem(R.id.navigation_gift).isVisible = AnalyticsCounters.showGiftAdInToolbar && AnalyticsCounters.adsEnabled
        return true
    }

    /** The toolbar's menu follows the shown tab's fragment, as the action bar's menu does. */
    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        // For the window's panel, the toolbar's menu is prepared through super as well; only the
        // result for the panel's own menu is returned.
        if (menu != binding.toolbar.menu) super.onPreparePanel(featureId, view, binding.toolbar.menu)
        return super.onPreparePanel(featureId, view, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.navigation_settings) startActivity(Intent(this, PreferencesActivity::class.java))
        if (item.itemId == R.id.navigation_private_folder) startActivity(Intent(this, PrivateFolderLoginActivity::class.java))
        if (item.itemId == R.id.navigation_gift) showWatchAdDialog()
        // Every item, handled above or not, still goes on to super, and that result is returned.
        return super.onOptionsItemSelected(item)
    }

    /** The toolbar's gift: a rewarded ad, offered with a countdown that starts it by itself; or premium. */
    private fun showWatchAdDialog() {
        // Taps while the flag is true open nothing.
        if (isDialogShowing) return
        isDialogShowing = true
        val dialogBinding = DialogBinding.inflateWatchAdDialog(LayoutInflater.from(this))
        // The dialog is built only after the listeners, so they get this holder, which is filled
        // once show() returns.
        val dialogRef = Ref.ObjectRef<AlertDialog?>()
        // The countdown starts before the dialog is shown and is handed to the ad button's
        // handler.
        val timer = WatchAdCountdownTimer(dialogBinding, this).start()
        (dialogBinding.buttonWatchAd as View).setOnClickListener(AdClickHandler(timer, this, dialogRef))
        (dialogBinding.textView as View).setOnClickListener {
            // The countdown is cancelled first so it cannot start the ad after the user has chosen
            // premium.
            timer.cancel()
            dialogRef.element?.dismiss()
            BillingManager.launchBillingFlow(this)
        }
        dialogRef.element = AlertDialog.Builder(this).setTitle(R.string.watch_ad).setView(dialogBinding.rootLayout as View)
            .setOnDismissListener(DismissHandler(this, 0)).show()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleSharedText(intent)
    }

    /** A link shared into the app is handed to the home tab, which extracts it. */
    private fun handleSharedText(intent: Intent?) {
        // A null intent fails this check through the safe call; only plain text shared with
        // ACTION_SEND is taken.
        if (intent?.action == Intent.ACTION_SEND && intent.type == "text/plain") {
            sharedUrl = intent.getStringExtra(Intent.EXTRA_TEXT)
            // Step 3 follows half a second later; a second share before then replaces sharedUrl.
            handler.postDelayed(DelayedAction(this, 3), 500)
        }
    }

    override fun onResume() {
        super.onResume()
        // Purchase results go to the screen in front; another screen may have taken them.
        BillingManager.purchaseUpdateListener = PurchaseResultHandler(this)
        handler.post(DelayedAction(this, 0))
        refreshFinishedCount()
    }

    /** The badge of the home tab: downloads still running or paused. */
    fun updateActiveDownloads(count: Int) {
        val badge = binding.bottomNavigation.getOrCreateBadge(R.id.navigation_home)
        // For example, a count of 3 shows the number 3, while a count of 0 keeps the number but
        // hides the badge.
        badge.number = count
        badge.isVisible = count > 0
    }

    /** The badge of the downloaded tab: downloads finished since the list was last seen. */
    fun refreshFinishedCount() {
        val badge = binding.bottomNavigation.getOrCreateBadge(R.id.navigation_downloaded)
        // Read from DownloadQueue at each call and not cached here.
        badge.number = DownloadQueue.finishedCount
        badge.isVisible = DownloadQueue.finishedCount > 0
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The sheet is built on the first back press only and reused afterwards, keeping its
        // listeners.
        if (!::backpressExitBottomSheetDialog.isInitialized) {
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null, false)
            backpressExitBottomSheetDialog = BottomSheetDialog(this)
            backpressExitBottomSheetDialog.setContentView(view)
            backpressExitBottomSheetDialog.setOnKeyListener(BackPressKeyListener(this))
            view.findViewById<Button>(R.id.buttonExit)!!.setOnClickListener {
                backpressExitBottomSheetDialog.dismiss()
                // The interstitial is only requested here, and finish() is called as soon as that
                // call returns.
                if (AnalyticsCounters.showAdOnExitActivity && AnalyticsCounters.adsEnabled) AnalyticsCounters.adLoader?.showInterstitial(this, null)
                finish()
            }
        }
        // Set before each showing of the sheet.
        canExit = true
        backpressExitBottomSheetDialog.show()
    }

    companion object {
        @JvmField val STATE = 0
        // The navigator's tabs; the private folder is not one of them, it opens behind its PIN.
        @JvmField val TAB_IDS = listOf(R.id.navigation_home, R.id.navigation_downloaded, R.id.navigation_stories)
    }
}
