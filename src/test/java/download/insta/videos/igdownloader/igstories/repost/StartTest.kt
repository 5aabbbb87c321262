/*
 * Robolectric tests of how the app starts and leaves. The splash screen turns the remote config
 * defaults into AnalyticsCounters values, saves them and then starts MainActivity. A redirect
 * setting sends MainActivity to the install screen, a notification tap reopens the main screen,
 * and Back asks before exiting. AnalyticsCounters is global state that every test shares, so a
 * test that changes it resets it afterwards.
 */
package download.insta.videos.igdownloader.igstories.repost

import analytics.AnalyticsCounters
import android.content.Intent
import android.os.Looper
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import download.insta.videos.igdownloader.igstories.repost.ui.activities.InstallNewAppActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/** Also the README's start command: it writes what the main screen shows under target/screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launcherAppliesRemoteConfigAndOpensMainScreen() {
        // The config arrives as one JSON string under this key; the checks below show the splash
        // reads native_ad_frequency and contact_email from it.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("kotlin_twitter_video" to
            """{"configs":{"native_ad_frequency":4,"first_native_ad_index":1,"contact_email":"help@example.org","show_ad_on_start":false}}"""))
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // Running the tasks posted to the main looper lets the splash finish applying the config
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, AnalyticsCounters.nativeAdFrequency)
        assertEquals("help@example.org", AnalyticsCounters.contactEmail)
        assertTrue(splash.configReady)
        // the splash logs through ErrorLogger into the tree that CustomApplication planted
        assertTrue(ShadowLog.getLogs().any { it.type == Log.INFO && it.msg == "AppConfig.initAppConfigFromFirebase" })

        // the next start reads back what the splash saved
        AnalyticsCounters.nativeAdFrequency = 6
        // Setting 6 first means that reading 4 back can only come from the saved settings, not
        // from the value still in memory.
        AnalyticsCounters.loadSettings(app)
        assertEquals(4, AnalyticsCounters.nativeAdFrequency)
        // One splash run counts as one visit.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("visit_count", 0))

        var next: Intent? = null
        val deadline = System.currentTimeMillis() + 10_000
        // The splash starts the next screen some time after it is set up, so this polls for up to
        // 10 s. nextStartedActivity removes the intent it returns, so `next ?:` keeps the first
        // intent it finds instead of letting a later empty read overwrite it.
        while ((next == null || !splash.isFinishing) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            next = next ?: shadowOf(splash).nextStartedActivity
        }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(AnalyticsCounters.splashCompleted)
        assertTrue(splash.isFinishing)

        // The main screen is built from the very intent that the splash started.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(4, main.binding.bottomNavigation.menu.size())
        // Writes main.txt and main.png for the start command.
        ScreenWriter.write("main", main)
    }

    @Test
    fun redirectSettingOpensTheInstallScreen() {
        // Both values must be set before MainActivity is built, because the redirect happens
        // during its setup.
        AnalyticsCounters.redirectToNewApp = true
        AnalyticsCounters.newAppPackageName = "example.new.app"
        // The finally resets the shared flag, so a failure here cannot send later tests' main
        // screens to the install screen.
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val install = shadowOf(main).nextStartedActivity
            assertEquals(InstallNewAppActivity::class.java.name, install.component!!.className)
            assertTrue(main.isFinishing)
            val screen = Robolectric.buildActivity(InstallNewAppActivity::class.java, install).setup().get()
            screen.findViewById<android.widget.Button>(R.id.buttonInstall)!!.performClick()
            // The install button opens the store page for the configured package name.
            assertEquals("market://details?id=example.new.app", shadowOf(screen).nextStartedActivity.data.toString())
        } finally {
            AnalyticsCounters.redirectToNewApp = false
        }
    }

    @Test
    fun openingANotificationOpensTheApp() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opening a notification with a title and a text starts MainActivity again.
        com.onesignal.OneSignal.notificationOpened(com.onesignal.OneSignal.OSNotificationOpenedResult("News", "A new version", org.json.JSONObject()))
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun backAsksBeforeExiting() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // onBackPressed is deprecated on newer Android versions, hence the suppression.
        @Suppress("DEPRECATION") main.onBackPressed()
        assertTrue(main.backpressExitBottomSheetDialog.isShowing)
        assertTrue(!main.isFinishing)
        // Clearing the list leaves only the ads that the exit tap shows.
        adnetworks.AdNetworks.shown.clear()
        main.backpressExitBottomSheetDialog.findViewById<android.widget.Button>(R.id.buttonExit)!!.performClick()
        assertTrue(main.isFinishing)
        // the exit interstitial that the settings ask for
        assertEquals(listOf("ADMOB:interstitial"), adnetworks.AdNetworks.shown)
    }
}
