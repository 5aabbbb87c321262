package app.billing

import analytics.AnalyticsCounters
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.download.PremiumPurchasedEvent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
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

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val events = mutableListOf<PremiumPurchasedEvent>()

    @Subscribe
    fun onPremium(event: PremiumPurchasedEvent) {
        events.add(event)
    }

    @After
    fun tearDown() {
        // The purchase stays in this test's preferences only: the manager's cached answer goes too.
        BillingManager::class.java.getDeclaredField("hasPremiumCache").apply { isAccessible = true }.set(BillingManager, null)
        AnalyticsCounters.adsEnabled = true
        EventBus.getDefault().unregister(this)
    }

    /** The store's answer, handed in by the test itself: the app's own purchase listener gets it. */
    private fun storeAnswers(code: Int, purchases: List<Purchase>?) {
        BillingManager.billingWrapper.listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), purchases)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun purchaseResultsAsTheStoreAnswers() {
        EventBus.getDefault().register(this)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(BillingManager.isPremium)
        assertTrue(AnalyticsCounters.adsEnabled)

        storeAnswers(BillingClient.BillingResponseCode.USER_CANCELED, null)
        assertNull(ShadowDialog.getLatestDialog())

        storeAnswers(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null)
        val owned = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.buy_premium_error_already_owned_message),
            owned.findViewById<TextView>(android.R.id.message)!!.text.toString())
        owned.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(BillingManager.isPremium)

        main.binding.loadingLayout.visibility = View.VISIBLE
        val purchase = Purchase("""{"orderId":"GPA.1","packageName":"${main.packageName}","productId":"${ProductIds.allTimeInappId}",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","acknowledged":true}""", "signature")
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
