package download.insta.videos.igdownloader.igstories.repost.ui.activities.insta

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The profile photo of the user named by the "username" extra, from its "lowProfilePhotoUrl".
 */
class InstaHdProfilePhotoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val photo = ImageView(this).apply { id = R.id.imageViewProfilePhoto }
        setContentView(photo)
        title = intent.getStringExtra("username")
        Glide.with(this).load(intent.getStringExtra("lowProfilePhotoUrl")).placeholder(R.drawable.ic_thumbnail_placeholder).into(photo)
    }
}
