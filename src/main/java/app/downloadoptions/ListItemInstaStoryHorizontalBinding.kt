package app.downloadoptions

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.imageview.ShapeableImageView

/**
 * The views of list_item_insta_story_horizontal (one user with stories).
 */
class ListItemInstaStoryHorizontalBinding(val root: View, val imageViewIcon: ShapeableImageView, val textViewLabel: AppCompatTextView)
