package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The views of list_item_family_apps, in the form view binding gives.
 */
class UserItemBinding(val root: View, val imageViewIcon: ImageView, val textViewName: TextView, val textViewDescription: TextView) {
    companion object {
        fun bind(view: View) = UserItemBinding(view, view.findViewById<ImageView>(R.id.imageViewIcon)!!,
            view.findViewById<TextView>(R.id.textViewName)!!, view.findViewById<TextView>(R.id.textViewDescription)!!)
    }
}
