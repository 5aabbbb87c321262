package callbacks

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import veldatix.InstaHdProfilePhotoFragment
import veldatix.VeldaTixFragment

/**
 * Back from the Instagram login screen: the stories tab shows the search and loads the stories
 * with the new cookie; after a login the HD profile photo screen views (kind 0) or downloads
 * (kind 1) the photo it was asked for.
 */
class LoginResultCallback(private val owner: Any, private val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (owner is InstaHdProfilePhotoFragment) {
            // A cancelled or failed login leaves the HD photo screen as it was.
            if (result.resultCode != Activity.RESULT_OK) return
            // Any kind other than 0 downloads.
            if (kind == 0) owner.viewHdProfilePhoto() else owner.downloadHdProfilePhoto()
            return
        }
        // Other owners are ignored. The stories tab refreshes on any result code, cancelled ones
        // included.
        val fragment = owner as? VeldaTixFragment ?: return
        fragment.updateLoginView()
        fragment.loadUsersWithStory()
    }
}
