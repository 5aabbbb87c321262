/*
 * Takes the cached video path from loadVideoFile and sets it on the fragment's VideoView.
 */
package appintro

import android.os.Handler
import android.os.Looper
import android.widget.VideoView

class VideoPathCallback(
    private val fragment: CustomAppIntroFragment
) : (String) -> Unit {
    override fun invoke(cacheFilePath: String) {
        // A hidden fragment drops the path; the post moves the call from the IO thread to the main
        // thread.
        if (fragment.isVisible) {
            val handler = Handler(Looper.getMainLooper())
            val run = Runnable {
                (fragment.binding.videoView as VideoView).setVideoPath(cacheFilePath)
            }
            handler.post(run)
        }
    }
}
