/*
 * Inflates the main screen and gives the activity its content container, bottom navigation,
 * loading overlay and toolbar as fields.
 */
package download.insta.videos.igdownloader.igstories.repost.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The views of activity_main, in the form view binding gives.
 */
class ActivityMainBinding(
    val root: RelativeLayout,
    val container: FrameLayout,
    val bottomNavigation: BottomNavigationView,
    val loadingLayout: View,
    val toolbar: Toolbar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // Inflated with no parent, so the activity attaches root itself. The cast requires the
            // layout's outermost element to be a RelativeLayout.
            val root = inflater.inflate(R.layout.activity_main, null, false) as RelativeLayout
            return ActivityMainBinding(root, root.findViewById<FrameLayout>(R.id.container)!!,
                root.findViewById<BottomNavigationView>(R.id.bottomNavigation)!!, root.findViewById<View>(R.id.loadingLayout)!!,
                root.findViewById<Toolbar>(R.id.toolbar)!!)
        }
    }
}
