/*
 * Robolectric tests of the ad flow on the main screen. Each test starts MainActivity, lets the
 * main looper run, then checks the AdNetworks.shown list and the event names logged to
 * FirebaseAnalytics. AdNetworks and AnalyticsCounters are read as shared static state, so setUp
 * empties the shown list and turns on the start interstitial, and tearDown clears the failure
 * switch and turns ads back on for later tests.
 */
package ads

import adnetworks.AdNetworks
import analytics.AnalyticsCounters
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.google.firebase.analytics.FirebaseAnalytics
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.tapMainMenu
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * A getter, so each read fetches the analytics instance of the current test's application and
     * its list of logged event names.
     */
    private val events get() = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events

    @Before
    fun setUp() {
        AdNetworks.shown.clear()
        AnalyticsCounters.showAdOnStart = true
    }

    @After
    fun tearDown() {
        AdNetworks.failAds = false
        AnalyticsCounters.adsEnabled = true
    }

    /**
     * setup() takes the activity through create, start and resume. Two seconds of looper time then
     * let posted work, up to the start interstitial, run before any assertion.
     */
    private fun startMain() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun startInterstitialIsShownAndCounted() {
        startMain()
        // the main screen's banner, the home tab's large banner, then the start interstitial
        assertEquals(listOf("ADMOB:banner_small", "ADMOB:banner_large", "ADMOB:interstitial"), AdNetworks.shown)
        assertTrue(events.contains("showedInterstitialOnStart"))
    }

    @Test
    fun theToolbarGiftOffersARewardedAdThatItsCountdownStarts() {
        AnalyticsCounters.showGiftAdInToolbar = true
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Clears what the start showed, so the later assertion sees only ads that follow the
            // gift tap.
            AdNetworks.shown.clear()
            tapMainMenu(main, R.id.navigation_gift)
            val offer = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(offer.isShowing && main.isDialogShowing)
            // Five seconds of looper time let the offer's countdown finish. The rewarded ad then
            // shows and both the dialog and the activity's flag are cleared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertEquals(listOf("ADMOB:rewarded"), AdNetworks.shown)
            assertFalse(offer.isShowing || main.isDialogShowing)
        } finally {
            AnalyticsCounters.showGiftAdInToolbar = false
        }
    }

    /**
     * Two starts in one test. The first runs with ad loads failing, the second after removeAds(),
     * which also turns adsEnabled off. tearDown turns both back on.
     */
    @Test
    fun failedOrPremiumShowsNoAd() {
        AdNetworks.failAds = true
        startMain()
        assertTrue(AdNetworks.shown.isEmpty())

        AdNetworks.failAds = false
        AnalyticsCounters.removeAds()
        startMain()
        assertTrue(AdNetworks.shown.isEmpty())
        assertFalse(AnalyticsCounters.adsEnabled)
    }
}
