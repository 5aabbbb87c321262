package veldatix

import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of fragment_insta_stories (the stories tab), in the order the tab builds it.
 */
class FragmentInstaStoriesBinding(
    val root: View,
    val buttonLoginInstagram: AppCompatButton,
    val editTextQ: AppCompatEditText,
    val imageViewSearch: AppCompatImageView,
    val progressBar: ProgressBar,
    val recyclerViewSearchUsersResult: RecyclerView,
    val recyclerViewStories: RecyclerView,
    val relativeLayoutSearchInputContainer: RelativeLayout,
    val textViewUsersHasStoryLoading: AppCompatTextView,
)
