/*
 * Opens the store listing of the package named by AnalyticsCounters.newAppPackageName when the
 * install button is tapped, reading that name anew at each tap.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities

import analytics.AnalyticsCounters
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * Shown instead of the app when the remote config redirects to a new app: opens its store page.
 */
class InstallNewAppActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_install_new_app)
        findViewById<Button>(R.id.buttonInstall)!!.setOnClickListener {
            val packageName = AnalyticsCounters.newAppPackageName
            try {
                // The market scheme needs a store app to handle it; if starting it throws, the
                // same listing opens as a web page instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }
}
