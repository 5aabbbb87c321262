/*
 * Robolectric tests of buying premium. Store is a BillingClient that answers from fixed values.
 * Tests drive BillingManager in one of two ways: they connect it to a Store, or they hand a result
 * straight to the purchase listener of its billingWrapper. They then check
 * BillingManager.isPremium, AnalyticsCounters.adsEnabled, the dialogs shown and the
 * PremiumPurchasedEvent posts on the EventBus. BillingManager keeps its state across tests, so
 * tearDown clears its cache by reflection and resets its public fields, and each test starts
 * unpaid.
 */
package app.billing

import analytics.AnalyticsCounters
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.download.PremiumPurchasedEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.PreferencesActivity
import download.insta.videos.igdownloader.igstories.repost.ui.activities.insta.InstaHdProfilePhotoActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.tapMainMenu

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    /**
     * Filled only while this test object is registered on the default EventBus, which only
     * purchaseResultsAsTheStoreAnswers does.
     */
    private val events = mutableListOf<PremiumPurchasedEvent>()

    /**
     * Called by EventBus for each posted PremiumPurchasedEvent. The purchase test expects exactly
     * one.
     */
    @Subscribe
    fun onPremium(event: PremiumPurchasedEvent) {
        events.add(event)
    }

    @After
    fun tearDown() {
        // The purchase stays in this test's preferences only: the manager's cached answer goes too.
        BillingManager::class.java.getDeclaredField("hasPremiumCache").apply { isAccessible = true }.set(BillingManager, null)
        AnalyticsCounters.adsEnabled = true
        BillingManager.skuDetailsList = null
        EventBus.getDefault().unregister(this)
    }

    /** The store as this test answers it: what the user owns, one product for sale, and the purchases started. */
    private class Store(var owned: List<Purchase>) : BillingClient() {
        /**
         * The single OK result that every overridden call returns or passes on.
         */
        val ok: BillingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        /**
         * The activity of each launchBillingFlow call, in order, so a test can see which screen
         * started a purchase.
         */
        val flows = mutableListOf<Activity>()
        override fun getConnectionState() = BillingClient.ConnectionState.CONNECTED
        override fun isReady() = true
        override fun isFeatureSupported(feature: String) = ok
        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams) = ok.also { flows.add(activity) }
        /**
         * Owned purchases are reported only for the "inapp" type. Any other type, such as
         * subscriptions, gets an empty list.
         */
        override fun queryPurchases(skuType: String) = Purchase.PurchasesResult(ok, if (skuType == "inapp") owned else listOf())
        /**
         * The listener is called synchronously, with one in-app product (the all-time id) for
         * "inapp" and nothing for other types.
         */
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = listener.onSkuDetailsResponse(ok,
            if (params.skuType == "inapp") mutableListOf(SkuDetails("""{"productId":"${ProductIds.allTimeInappId}","type":"inapp","price":"$1"}""")) else mutableListOf())
        /**
         * These calls do nothing and never call their listeners, so code that waits on them gets
         * no answer.
         */
        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) = Unit
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = Unit
        override fun endConnection() = Unit
        override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener) = Unit
        override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) = Unit
        override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) = Unit
        /**
         * The setup listener is answered at once with OK, so connect() has finished the app's
         * setup handling when it returns.
         */
        override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(ok)
    }

    /**
     * Builds an acknowledged purchase in state 0 for the all-time product. The token goes into
     * both the order id and the purchase token.
     */
    private fun purchase(token: String) = Purchase("""{"orderId":"GPA.$token","packageName":"download.insta.videos.igdownloader.igstories.repost",""" +
        """"productId":"${ProductIds.allTimeInappId}","purchaseTime":1,"purchaseState":0,"purchaseToken":"$token","acknowledged":true}""", "signature")

    /** The app connects to the store as it does on start, and the store answers. */
    private fun connect(store: Store) {
        // The app's own BillingStateListener handles the setup result, as it does on start. The
        // test shows that isPremium then follows the store's owned list.
        BillingManager.billingWrapper.billingClient = store
        store.startConnection(BillingStateListener(BillingManager.billingWrapper))
    }

    @Test
    fun aFreshStartKeepsPremiumOnlyWhileThePurchaseIsThere() {
        storeAnswers(BillingClient.BillingResponseCode.OK, listOf(purchase("token-3")))
        assertTrue(BillingManager.isPremium)
        connect(Store(listOf(purchase("token-3"))))
        assertTrue(BillingManager.isPremium)
        connect(Store(listOf()))
        assertFalse(BillingManager.isPremium)
    }

    @Test
    fun thePremiumButtonInTheSettingsStartsThePurchase() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapMainMenu(main, R.id.navigation_settings)
        // The settings screen is built from the intent that the menu tap started on the main
        // activity.
        val settings = Robolectric.buildActivity(PreferencesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val store = Store(listOf())
        // The store is connected after the settings screen exists, so the premium button's
        // visibility reflects an unpaid user.
        connect(store)
        // an unpaid user is offered premium
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.buttonPremium)!!.visibility)
        settings.findViewById<View>(R.id.buttonPremium)!!.performClick()
        // One billing flow, launched from the settings activity itself.
        assertEquals(listOf<Activity>(settings), store.flows)
    }

    /** The store's answer, handed in by the test itself: the app's own purchase listener gets it. */
    private fun storeAnswers(code: Int, purchases: List<Purchase>?) {
        // Calls the listener directly with the given response code, then idles the looper, because
        // the app posts its dialogs and UI changes to the main thread.
        BillingManager.billingWrapper.listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), purchases)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun purchaseResultsAsTheStoreAnswers() {
        EventBus.getDefault().register(this)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertFalse(BillingManager.isPremium)
        assertTrue(AnalyticsCounters.adsEnabled)

        // A cancelled purchase shows nothing.
        storeAnswers(BillingClient.BillingResponseCode.USER_CANCELED, null)
        assertNull(ShadowDialog.getLatestDialog())

        // An already owned answer with no purchases shows an explanation, and closing it still
        // leaves the user unpaid.
        storeAnswers(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null)
        val owned = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.buy_premium_error_already_owned_message),
            owned.findViewById<TextView>(android.R.id.message)!!.text.toString())
        owned.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(BillingManager.isPremium)

        // the HD photo screen takes the results while it is open; once it is closed, the main screen has them again
        controller.pause()
        // The HD photo screen runs its whole lifecycle, ending in destroy, before the main screen
        // resumes. This checks that results go back to the main screen afterwards.
        Robolectric.buildActivity(InstaHdProfilePhotoActivity::class.java, Intent(main, InstaHdProfilePhotoActivity::class.java)
            .putExtra("username", "someone")).setup().pause().stop().destroy()
        controller.resume()
        // Set visible first, so the GONE check at the end proves the success path hides it.
        main.binding.loadingLayout.visibility = View.VISIBLE
        val purchase = Purchase("""{"orderId":"GPA.1","packageName":"${main.packageName}","productId":"${ProductIds.allTimeInappId}",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","acknowledged":true}""", "signature")
        // An OK answer carrying the purchase makes the user premium and shows the success dialog.
        // After that dialog is closed and the looper idles, ads are off, loading is hidden and one
        // event was posted.
        storeAnswers(BillingClient.BillingResponseCode.OK, listOf(purchase))
        assertTrue(BillingManager.isPremium)
        val success = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.buy_premium_success_message),
            success.findViewById<TextView>(android.R.id.message)!!.text.toString())
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(AnalyticsCounters.adsEnabled)
        assertEquals(View.GONE, main.binding.loadingLayout.visibility)
        assertEquals(1, events.size)
    }
}
