/*
 * Checks that the family apps configured in AnalyticsCounters as JSON appear as rows in
 * FamilyAppsActivity's list. Tapping a row opens an ACTION_VIEW store link built from that entry's
 * package_name.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities

import analytics.AnalyticsCounters
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import download.insta.videos.igdownloader.igstories.repost.R
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FamilyAppsTest {
    @Test
    fun configuredAppsAreListedAndATapOpensTheStorePage() {
        AnalyticsCounters.familyApps = JSONArray("""[
            {"name":"Photo Saver","short_name":"Photo Saver","description":"Save photos","image_url":"","package_name":"example.photo.saver"},
            {"name":"Music Saver","short_name":"Music Saver","description":"Save music","image_url":"","package_name":"example.music.saver"}]""")
        val activity = Robolectric.buildActivity(FamilyAppsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewFamilyApps)!!
        // A RecyclerView adds and binds its rows only during layout. measure(0, 0) passes an
        // UNSPECIFIED spec, and the layout at screen size gives room for both rows.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()

        // There is one row for each of the two configured entries.
        assertEquals(2, list.childCount)
        // Child 1 is the second JSON entry, so the list keeps the configured order.
        assertEquals("Music Saver", list.getChildAt(1).findViewById<TextView>(R.id.textViewName)!!.text.toString())
        list.getChildAt(1).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("market://details?id=example.music.saver", opened.data.toString())
    }
}
