/*
 * Binds one row of the download options list so that its preview, file-type icon, label, size and
 * HD badge can be filled and its play and download icons wired up.
 */
package download.insta.videos.igdownloader.igstories.repost.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The views of list_item_download_option, in the form view binding gives.
 */
class ListItemDownloadOptionBinding(
    val root: LinearLayout,
    val cardViewPreview: CardView,
    val imageViewPreview: ImageView,
    val imageViewItemPlayIcon: ImageView,
    val imageViewPlay: ImageView,
    val imageViewFileType: ImageView,
    val textViewDownloadOptionLabel: TextView,
    val textViewDownloadOptionSize: TextView,
    val textViewHD: TextView,
    val imageViewDownload: ImageView,
) {
    companion object {
        /**
         * Takes a row that is already inflated. Its root must be a LinearLayout or the cast
         * throws, and each of the nine children is looked up once and must exist, or a
         * NullPointerException is thrown.
         */
        fun bind(view: View): ListItemDownloadOptionBinding = ListItemDownloadOptionBinding(view as LinearLayout,
            view.findViewById<CardView>(R.id.cardViewPreview)!!, view.findViewById<ImageView>(R.id.imageViewPreview)!!,
            view.findViewById<ImageView>(R.id.imageViewItemPlayIcon)!!, view.findViewById<ImageView>(R.id.imageViewPlay)!!,
            view.findViewById<ImageView>(R.id.imageViewFileType)!!, view.findViewById<TextView>(R.id.textViewDownloadOptionLabel)!!,
            view.findViewById<TextView>(R.id.textViewDownloadOptionSize)!!, view.findViewById<TextView>(R.id.textViewHD)!!,
            view.findViewById<ImageView>(R.id.imageViewDownload)!!)
    }
}
