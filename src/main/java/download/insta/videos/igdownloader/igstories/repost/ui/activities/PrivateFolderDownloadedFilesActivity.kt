/*
 * Hosts the private downloads list, built by DownloadedItemsFragmentTrueSupplier, in a container
 * made in code, and adds one menu item that reopens the PIN screen to change the PIN.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.ui.listeners.DownloadedItemsFragmentTrueSupplier
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The private folder's files, reached only through the PIN screen; its menu changes the PIN.
 */
class PrivateFolderDownloadedFilesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container takes R.id.container so the transaction below can find it.
        val container = FrameLayout(this).apply { id = R.id.container }
        setContentView(container)
        // After recreation the fragment manager restores the fragment, so it is added only on a
        // first start.
        if (savedInstanceState == null) {
            // commitNow adds the fragment before onCreate returns.
            supportFragmentManager.beginTransaction().add(R.id.container, DownloadedItemsFragmentTrueSupplier() as Fragment).commitNow()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, R.id.navigation_change_pin, 0, R.string.change_pin)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.navigation_change_pin) {
            // This screen stays open under the PIN screen.
            startActivity(Intent(this, PrivateFolderLoginActivity::class.java).putExtra("action", "change_pin"))
        }
        return super.onOptionsItemSelected(item)
    }
}
