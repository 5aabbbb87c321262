/*
 * Inflates the private-folder PIN screen and exposes four group views alongside the individual
 * PIN, recovery and creation controls, all as fields for Java callers.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The views of activity_private_folder_login: the PIN entry, the forgot-PIN link, the recovery
 * form that shows the PIN, and the recovery text asked for when a PIN is set.
 */
class ActivityPrivateFolderLoginBinding(
    @JvmField val root: View,
    @JvmField val textViewPinTitle: TextView,
    @JvmField val pinEntryGroup: View,
    @JvmField val editTextPin: AppCompatEditText,
    @JvmField val buttonPinOk: Button,
    @JvmField val pinActionsGroup: View,
    @JvmField val textViewForgotPin: TextView,
    @JvmField val buttonClose: Button,
    @JvmField val learnPinGroup: View,
    @JvmField val editTextRecoveryTextForLearnPin: AppCompatEditText,
    @JvmField val buttonLearnPin: Button,
    @JvmField val recoveryTextGroup: View,
    @JvmField val editTextRecoveryText: AppCompatEditText,
    @JvmField val buttonCreateFinish: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityPrivateFolderLoginBinding {
            // No parent is given, so the caller attaches the returned root itself, for example by
            // passing it to setContentView.
            val v = inflater.inflate(R.layout.activity_private_folder_login, null, false)
            // Each of the thirteen look-ups takes its view type from the matching constructor
            // parameter. A missing id throws a NullPointerException right here, and an id whose
            // view has another type fails with a ClassCastException.
            return ActivityPrivateFolderLoginBinding(v, v.findViewById(R.id.textViewPinTitle)!!, v.findViewById(R.id.pinEntryGroup)!!,
                v.findViewById(R.id.editTextPin)!!, v.findViewById(R.id.buttonPinOk)!!, v.findViewById(R.id.pinActionsGroup)!!,
                v.findViewById(R.id.textViewForgotPin)!!, v.findViewById(R.id.buttonClose)!!, v.findViewById(R.id.learnPinGroup)!!,
                v.findViewById(R.id.editTextRecoveryTextForLearnPin)!!, v.findViewById(R.id.buttonLearnPin)!!,
                v.findViewById(R.id.recoveryTextGroup)!!, v.findViewById(R.id.editTextRecoveryText)!!, v.findViewById(R.id.buttonCreateFinish)!!)
        }
    }
}
