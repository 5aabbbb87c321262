package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The views of a user-like row: list_item_family_apps (icon, name, description) and
 * list_item_insta_user (photo, title, description, menu); each is looked up when read.
 */
class UserItemBinding(val root: View) {
    /**
     * Each getter searches on every read. Reading an id absent from the bound layout, such as
     * textViewName on a list_item_insta_user row, throws.
     */
    val imageViewIcon: ImageView get() = root.findViewById(R.id.imageViewIcon)!!
    val textViewName: TextView get() = root.findViewById(R.id.textViewName)!!
    val textViewDescription: TextView get() = root.findViewById(R.id.textViewDescription)!!
    val textViewTitle: TextView get() = root.findViewById(R.id.textViewTitle)!!
    val imageViewPhoto: ShapeableImageView get() = root.findViewById(R.id.imageViewPhoto)!!
    val imageViewPopupMenu: ImageView get() = root.findViewById(R.id.imageViewPopupMenu)!!

    companion object {
        fun bind(view: View) = UserItemBinding(view)
    }
}
