/*
 * Follows feedback from the main screen's settings tab to the mail app. Tapping the tab starts
 * PreferencesActivity. The feedback button opens a dialog with a text field. Confirming the dialog
 * starts an ACTION_SENDTO mailto intent addressed to AnalyticsCounters.contactEmail and carrying
 * the typed text.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities

import analytics.AnalyticsCounters
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import download.insta.videos.igdownloader.igstories.repost.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.tapMainMenu

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @Test
    fun feedbackFromTheSettingsIsMailedToTheConfiguredAddress() {
        // The address is set before any screen is built, so the settings screen reads this value.
        AnalyticsCounters.contactEmail = "support@example.com"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tapMainMenu(main, R.id.navigation_settings)
        // The settings screen is built from the intent the main screen started when the tab was
        // tapped.
        val settings = Robolectric.buildActivity(PreferencesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // a mail app on the device
        val mail = ComponentName("example.mail", "example.mail.Compose")
        // Registers a compose activity that accepts SENDTO with a mailto scheme, so the package
        // manager can resolve the feedback intent to an app.
        shadowOf(settings.packageManager).addActivityIfNotPresent(mail)
        shadowOf(settings.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })

        settings.findViewById<View>(R.id.buttonFeedback)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Searches the view tree depth first and returns the first EditText it finds, or null if
        // the tree has none.
        fun input(v: View): EditText? = v as? EditText ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { input(g.getChildAt(it)) } }
        input(dialog.window!!.decorView)!!.setText("The download button does nothing")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sent = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        // The data is a bare "mailto:" and the recipient is carried in EXTRA_EMAIL.
        assertEquals("mailto:", sent.data.toString())
        assertArrayEquals(arrayOf("support@example.com"), sent.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // Only the start of the body is checked, so the text may have more after the typed
        // message.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("The download button does nothing"))
    }
}
