package callbacks

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import veldatix.VeldaTixFragment

/**
 * Back from the Instagram login screen: the stories tab shows the search and loads the stories
 * with the new cookie.
 */
class LoginResultCallback(private val owner: Any, private val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        val fragment = owner as? VeldaTixFragment ?: return
        fragment.updateLoginView()
        fragment.loadUsersWithStory()
    }
}
