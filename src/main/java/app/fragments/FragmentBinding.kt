/*
 * Holds the home tab's download views as typed fields, filled once by bind from a root view the
 * caller has already inflated, so callers reach each control through its field instead of
 * repeating look-ups.
 */
package app.fragments

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The views of fragment_download (the home tab), in the form view binding gives.
 */
class FragmentBinding(
    val root: View,
    val editTextTweetUrl: EditText,
    val buttonExtractDownloadUrls: Button,
    val imageViewPaste: ImageView,
    val buttonPaste: Button,
    val recyclerFamilyApps: RecyclerView,
    val mrecContainer: RelativeLayout,
    val recyclerViewDownloadingItems: RecyclerView,
) {
    companion object {
        /**
         * Each of the seven ids is looked up under the given view and asserted non-null, so a
         * layout lacking any of them throws a NullPointerException here, not later when the field
         * is used.
         */
        fun bind(view: View) = FragmentBinding(view, view.findViewById<EditText>(R.id.editTextTweetUrl)!!,
            view.findViewById<Button>(R.id.buttonExtractDownloadUrls)!!, view.findViewById<ImageView>(R.id.imageViewPaste)!!,
            view.findViewById<Button>(R.id.buttonPaste)!!, view.findViewById<RecyclerView>(R.id.recyclerFamilyApps)!!,
            view.findViewById<RelativeLayout>(R.id.mrecContainer)!!, view.findViewById<RecyclerView>(R.id.recyclerViewDownloadingItems)!!)
    }
}
