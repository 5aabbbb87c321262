/*
 * Sets the title from the extras, loads the preview image when one is given, and plays the "url"
 * extra in a VideoView with media controls. The preview is hidden only once the video is prepared.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * Plays a video from its link (extras "title", "type" = "url", "image_url", "url"), showing the
 * preview image until the video is ready.
 */
class PlayVideoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        findViewById<TextView>(R.id.textViewTitle)!!.text = intent.getStringExtra("title")
        val preview = findViewById<ImageView>(R.id.imageViewPreview)!!
        // A missing or empty image link leaves the preview empty.
        intent.getStringExtra("image_url")?.takeIf { it.isNotEmpty() }?.let { Glide.with(this).load(it).into(preview) }
        val videoView = findViewById<VideoView>(R.id.videoView)!!
        videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
        // Set before the URI so the prepared callback is in place when preparation finishes.
        videoView.setOnPreparedListener {
            preview.visibility = View.GONE
            videoView.start()
        }
        // Without a "url" extra nothing plays and the preview stays shown.
        intent.getStringExtra("url")?.let { videoView.setVideoURI(Uri.parse(it)) }
    }
}
