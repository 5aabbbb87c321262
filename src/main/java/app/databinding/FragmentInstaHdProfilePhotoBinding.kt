package app.databinding

import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.ortiz.touchview.TouchImageView

/**
 * The views of fragment_insta_hd_profile_photo.
 */
class FragmentInstaHdProfilePhotoBinding(
    val root: ConstraintLayout,
    val buttonDownloadHdProfilePhoto: AppCompatButton,
    val buttonLoginInstagram: AppCompatButton,
    val buttonViewHdProfilePhoto: AppCompatButton,
    val imageViewProfilePhoto: TouchImageView,
    val progressBar: ProgressBar,
)
