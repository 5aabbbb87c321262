/*
 * Turns the family-app array held in AnalyticsCounters into JSON objects and shows them in a
 * vertical list whose taps go to FamilyAppClickListener.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities

import analytics.AnalyticsCounters
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.downloadoptions.FamilyAppsAdapter
import app.ui.listeners.FamilyAppClickListener
import download.insta.videos.igdownloader.igstories.repost.R
import org.json.JSONObject

/**
 * Lists the family apps that the remote config names; a tap opens the app or its store page.
 */
class FamilyAppsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_apps)
        val apps = AnalyticsCounters.familyApps
        val items = ArrayList<JSONObject>()
        // When familyApps is null the loop runs zero times and the list stays empty, so the !! is
        // only reached when the array exists. Each entry must be a JSON object, or getJSONObject
        // throws.
        for (i in 0 until (apps?.length() ?: 0)) items.add(apps!!.getJSONObject(i))
        val list = findViewById<RecyclerView>(R.id.recyclerViewFamilyApps)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = FamilyAppsAdapter(this, items, FamilyAppClickListener(this))
    }
}
