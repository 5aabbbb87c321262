package app.fragments

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The views of dialog_companion_app (the home tab's offer of the app made for a link's site).
 */
class UserItemBinding(val root: View, val title: TextView, val icon: ImageView, val button: Button, val close: View) {
    companion object {
        fun inflate(inflater: LayoutInflater): UserItemBinding {
            // No parent is given, so the root's layout_ attributes are not applied; the caller
            // must add the view itself. A missing id throws.
            val root = inflater.inflate(R.layout.dialog_companion_app, null, false)
            return UserItemBinding(root, root.findViewById<TextView>(R.id.title)!!, root.findViewById<ImageView>(R.id.icon)!!,
                root.findViewById<Button>(R.id.button)!!, root.findViewById<View>(R.id.close)!!)
        }
    }
}
