package veldatix

import adnetworks.AdNetworks
import analytics.AnalyticsCounters
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.billing.BillingManager
import app.billing.ProductIds
import app.download.DownloadStatus
import app.download.queue.DownloadQueue
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaHdProfilePhotoActivity
import media.MediaStoreStandIn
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
import org.robolectric.shadows.ShadowToast
import sites.SiteStandIn
import java.util.concurrent.CompletableFuture
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class HdProfilePhotoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val photo = ByteArray(20_000) { 5 }
    private lateinit var sites: SiteStandIn

    @Before
    fun setUp() {
        sites = SiteStandIn(mapOf("photo.jpg" to photo)).start()
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AdNetworks.shown.clear()
    }

    @After
    fun tearDown() {
        sites.stop()
        AdNetworks.failAds = false
        BillingManager::class.java.getDeclaredField("hasPremiumCache").apply { isAccessible = true }.set(BillingManager, null)
        AnalyticsCounters.adsEnabled = true
    }

    private fun open(username: String?): FragmentActivity {
        val intent = Intent(app, InstaHdProfilePhotoActivity::class.java).putExtra("username", username)
            .putExtra("lowProfilePhotoUrl", sites.mediaUrl("photo.jpg") + "?low")
        return Robolectric.buildActivity(InstaHdProfilePhotoActivity::class.java, intent).setup().get()
    }

    private fun FragmentActivity.photoScreen() = supportFragmentManager.fragments.first() as InstaHdProfilePhotoFragment

    /** Clicks a button of the screen and gets the premium-or-ad dialog it opens. */
    private fun FragmentActivity.offer(button: Int): AlertDialog {
        findViewById<View>(button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun savedPhoto() = CompletableFuture.supplyAsync {
        AppDatabase.getDatabase(app).videoDao().getFilesByStatuses(DownloadStatus.DOWNLOADED.status)
    }.get().firstOrNull { it.pageUrl!!.endsWith("/standin_user") }

    @Test
    fun anUnpaidUserWatchesAnAdToSeeAndToDownloadTheHdPhoto() {
        val screen = open("standin_user")
        val offer = screen.offer(R.id.buttonViewHdProfilePhoto)
        assertEquals(screen.getString(R.string.buy_premium_or_watch_rewarded_warn_message),
            offer.findViewById<TextView>(R.id.textViewDescription)!!.text.toString())
        offer.findViewById<View>(R.id.buttonWatchAd)!!.performClick()
        assertEquals(listOf("ADMOB:rewarded"), AdNetworks.shown)
        assertFalse(offer.isShowing)
        val fragment = screen.photoScreen()
        waitFor { fragment.profileData.downloadOptions.isNotEmpty() && fragment.binding.progressBar.visibility == View.GONE }
        assertEquals("HD", fragment.profileData.downloadOptions.last().label)
        waitFor { sites.requests.any { it.requestLine.contains("/media/photo.jpg ") } }

        sites.slowMedia = true
        screen.offer(R.id.buttonDownloadHdProfilePhoto).findViewById<View>(R.id.buttonWatchAd)!!.performClick()
        // a second download while the first still runs is refused with its own message
        waitFor { DownloadQueue.downloadQueue.any { it.pageUrl!!.endsWith("/standin_user") && it.downloadedSize > 0 } }
        screen.offer(R.id.buttonDownloadHdProfilePhoto).findViewById<View>(R.id.buttonWatchAd)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.already_downloading_error) }
        sites.slowMedia = false
        waitFor { savedPhoto() != null }
        assertEquals(photo.size.toLong(), savedPhoto()!!.fileSize)
    }

    @Test
    fun aFailedLookupStopsTheSpinnerAndSaysSo() {
        val screen = open(null)
        screen.offer(R.id.buttonViewHdProfilePhoto).findViewById<View>(R.id.buttonWatchAd)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.unknown_error) }
        assertEquals(View.GONE, screen.photoScreen().binding.progressBar.visibility)
    }

    @Test
    fun withNoAdNothingIsShownAndAnUnknownUserAsksForALogin() {
        AdNetworks.failAds = true
        val screen = open("nobody_here")
        screen.offer(R.id.buttonViewHdProfilePhoto).findViewById<View>(R.id.buttonWatchAd)!!.performClick()
        assertEquals(screen.getString(R.string.there_is_no_ads_to_display), ShadowToast.getTextOfLatestToast())

        AdNetworks.failAds = false
        val offer = screen.offer(R.id.buttonViewHdProfilePhoto)
        offer.findViewById<View>(R.id.buttonWatchAd)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog() !== offer }
        val login = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(screen.getString(R.string.login_instagram_popup_info), login.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(screen.photoScreen().profileData.downloadOptions.isEmpty())
    }

    @Test
    fun premiumBoughtFromTheOfferDownloadsThePhotoAndThenNeedsNoOffer() {
        val screen = open("standin_user")
        AnalyticsCounters.adsEnabled = false
        val offer = screen.offer(R.id.buttonDownloadHdProfilePhoto)
        assertEquals(View.GONE, offer.findViewById<View>(R.id.buttonWatchAd)!!.visibility)
        offer.findViewById<View>(R.id.buttonBuyPremium)!!.performClick()
        assertFalse(offer.isShowing)
        // the store's answer, handed in by the test itself
        val purchase = Purchase("""{"orderId":"GPA.2","packageName":"${screen.packageName}","productId":"${ProductIds.allTimeInappId}",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token-2","acknowledged":true}""", "signature")
        BillingManager.billingWrapper.listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(purchase))
        shadowOf(Looper.getMainLooper()).idle()
        val result = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(screen.getString(R.string.buy_premium_success_message), result.findViewById<TextView>(android.R.id.message)!!.text.toString())
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { savedPhoto() != null }

        screen.findViewById<View>(R.id.buttonViewHdProfilePhoto)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() === result)
    }
}
