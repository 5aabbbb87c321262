package databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of download_options_bottomsheet, in the form view binding gives.
 */
class DownloadOptionsBinding(
    val root: NestedScrollView,
    val barrierItemInfo: Barrier,
    val buttonHowToDownload: View,
    val cardViewItemImage: CardView,
    val groupError: Group,
    val groupLoading: Group,
    val groupSuccess: Group,
    val imageViewItemImage: ImageView,
    val mrecContainer: RelativeLayout,
    val progressBarLoading: ProgressBar,
    val recyclerViewDownloadOptions: RecyclerView,
    val textViewDuration: TextView,
    val textViewError: TextView,
    val textViewTitle: TextView,
    val viewBorderBottomInfo: View,
)
