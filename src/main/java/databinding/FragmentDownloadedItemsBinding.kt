/*
 * Inflates the list screen shared by the downloaded and private lists and exposes its recycler,
 * pull-to-refresh and empty-state text.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The views of fragment_downloaded_items (the downloaded and the private list).
 */
class FragmentDownloadedItemsBinding(
    val root: View,
    val recyclerViewItems: RecyclerView,
    val swipeRefreshLayoutDownloadedItems: SwipeRefreshLayout,
    val textViewEmpty: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentDownloadedItemsBinding {
            // parent and attachToParent pass straight to the inflater: with a parent the root
            // takes that parent's layout parameters, and when attachToParent is true the inflater
            // returns the parent itself, so root is then that parent.
            val view = inflater.inflate(R.layout.fragment_downloaded_items, parent, attachToParent)
            return FragmentDownloadedItemsBinding(view, view.findViewById(R.id.recyclerViewItems)!!,
                view.findViewById(R.id.swipeRefreshLayoutDownloadedItems)!!, view.findViewById(R.id.textViewEmpty)!!)
        }
    }
}
