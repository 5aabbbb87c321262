package download.insta.videos.igdownloader.igstories.repost.ui.activities.insta

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import veldatix.InstaHdProfilePhotoFragment

/**
 * Hosts the HD profile photo screen of the user named by the "username" extra, which shows its
 * "lowProfilePhotoUrl" until the HD photo is loaded.
 */
class InstaHdProfilePhotoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("username")
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content,
                InstaHdProfilePhotoFragment(intent.getStringExtra("username"), intent.getStringExtra("lowProfilePhotoUrl"))).commit()
        }
    }
}
