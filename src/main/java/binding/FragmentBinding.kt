/*
 * Gathers the story viewer's views into fields through bind, which the caller runs on a view it
 * has already inflated; the type of each look-up is inferred from the matching constructor
 * parameter.
 */
package binding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.VideoView
import download.insta.videos.igdownloader.igstories.repost.R
import pt.tornelas.segmentedprogressbar.SegmentedProgressBar

/**
 * The views of activity_insta_story_view (the story viewer), in the form view binding gives.
 */
class FragmentBinding(
    @JvmField val root: View,
    @JvmField val segmentedProgressBar: SegmentedProgressBar,
    @JvmField val loadingBar: ProgressBar,
    @JvmField val videoView: VideoView,
    @JvmField val imageView: ImageView,
    @JvmField val buttonClose: View,
    @JvmField val viewPrevious: View,
    @JvmField val viewNext: View,
    @JvmField val buttonDownload: View,
) {
    companion object {
        fun bind(view: View) = FragmentBinding(view, view.findViewById(R.id.segmentedProgressBar)!!,
            view.findViewById(R.id.loadingBar)!!, view.findViewById(R.id.videoView)!!, view.findViewById(R.id.imageView)!!,
            view.findViewById(R.id.buttonClose)!!, view.findViewById(R.id.viewPrevious)!!, view.findViewById(R.id.viewNext)!!,
            view.findViewById(R.id.buttonDownload)!!)
    }
}
