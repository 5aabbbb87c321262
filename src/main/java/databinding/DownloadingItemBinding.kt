/*
 * Binds one download-list row so that its title, duration, sizes, status and progress can be set,
 * and its pause, resume, cancel and menu icons reached, without looking them up again.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The views of list_item_downloading (one row of the home tab's download list).
 */
class DownloadingItemBinding(
    val root: View,
    val textViewTitle: TextView,
    val textViewDuration: TextView,
    val textViewDownloadedSize: TextView,
    val textViewDownloadStatus: TextView,
    val progressBarDownload: ProgressBar,
    val imageViewItemImage: ImageView,
    val imageViewPauseDownload: ImageView,
    val imageViewResumeDownload: ImageView,
    val imageViewCancelDownload: ImageView,
    val imageViewPopupMenu: ImageView,
) {
    companion object {
        /**
         * Takes a row view the caller has already inflated. The ten child ids are resolved once
         * here, so a row layout missing any of them fails with a NullPointerException as soon as
         * bind runs, not later while the row is in use.
         */
        fun bind(view: View) = DownloadingItemBinding(view, view.findViewById(R.id.textViewTitle)!!,
            view.findViewById(R.id.textViewDuration)!!, view.findViewById(R.id.textViewDownloadedSize)!!,
            view.findViewById(R.id.textViewDownloadStatus)!!, view.findViewById(R.id.progressBarDownload)!!,
            view.findViewById(R.id.imageViewItemImage)!!, view.findViewById(R.id.imageViewPauseDownload)!!,
            view.findViewById(R.id.imageViewResumeDownload)!!, view.findViewById(R.id.imageViewCancelDownload)!!,
            view.findViewById(R.id.imageViewPopupMenu)!!)
    }
}
