/*
 * Builds the views of one downloaded-file row from list_item_downloaded: inflate inflates the
 * layout, looks up each view by its id once, and hands them all to the constructor, so the screens
 * using the row never search for views again.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The views of list_item_downloaded (one row of the downloaded and private lists).
 */
class DownloadingItemBinding(
    val root: View,
    val textViewTitle: TextView,
    val textViewFileSize: TextView,
    val textViewDuration: TextView,
    val imageViewItemImage: ImageView,
    val imageViewFileType: ImageView,
    val imageViewPlay: ImageView,
    val imageViewPlayIconOverImage: ImageView,
    val imageViewShowInfo: ImageView,
    val imageViewPopupMenu: ImageView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DownloadingItemBinding {
            // With attachToParent true, LayoutInflater returns the parent rather than the new row,
            // so root and every lookup below would then belong to the parent.
            val view = inflater.inflate(R.layout.list_item_downloaded, parent, attachToParent)
            // Each !! throws at once if the layout lacks that id, instead of at the view's first
            // use.
            return DownloadingItemBinding(view, view.findViewById(R.id.textViewTitle)!!, view.findViewById(R.id.textViewFileSize)!!,
                view.findViewById(R.id.textViewDuration)!!, view.findViewById(R.id.imageViewItemImage)!!,
                view.findViewById(R.id.imageViewFileType)!!, view.findViewById(R.id.imageViewPlay)!!,
                view.findViewById(R.id.imageViewPlayIconOverImage)!!, view.findViewById(R.id.imageViewShowInfo)!!,
                view.findViewById(R.id.imageViewPopupMenu)!!)
        }
    }
}
