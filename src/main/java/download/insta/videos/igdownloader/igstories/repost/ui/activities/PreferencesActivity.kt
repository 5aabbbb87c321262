/*
 * Wires three settings buttons in onCreate: premium goes to ClickHandler kind 1, feedback opens a
 * dialog with a text field, and family apps opens FamilyAppsActivity. The premium and family
 * buttons are shown or hidden once, from BillingManager and the remote flag.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities

import analytics.AnalyticsCounters
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import app.billing.BillingManager
import app.support.FeedbackDialogListener
import app.ui.listeners.ClickHandler
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * Settings: premium purchase, feedback by email and, when the config says so, the family apps.
 */
class PreferencesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        val premium = findViewById<Button>(R.id.buttonPremium)!!
        premium.setOnClickListener(ClickHandler(this, 1))
        // Checked only at creation, so a purchase made while this screen is open leaves the button
        // shown until the screen is recreated.
        premium.visibility = if (BillingManager.isPremium) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.buttonFeedback)!!.setOnClickListener {
            // A new field and listener are made for each tap, and the one listener serves both the
            // send and the cancel button.
            val input = AppCompatEditText(this)
            val listener = FeedbackDialogListener(input, this)
            AlertDialog.Builder(this).setTitle(R.string.feedback).setView(input)
                .setPositiveButton(R.string.send, listener).setNegativeButton(R.string.cancel, listener).show()
        }
        val familyApps = findViewById<Button>(R.id.buttonFamilyApps)!!
        familyApps.visibility = if (AnalyticsCounters.showFamilyAppsInPreferences) View.VISIBLE else View.GONE
        familyApps.setOnClickListener { startActivity(Intent(this, FamilyAppsActivity::class.java)) }
    }

    companion object {
        @JvmField val STATE = 0
    }
}
