/*
 * Decides in onCreate whether the user is setting a PIN or entering one, from the saved preference
 * and the "action" extra. When setting, OK keeps the typed PIN in pin and moves on to the recovery
 * text step, whose finish button goes to PrivateFolderPinClickHandler kind 3. When entering, a
 * match opens the private files and closes this screen. The other buttons go to the same handler
 * with kinds 0 to 2, and onDialogConfirmed brings the entry view back.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import app.AppGlobals
import app.support.KeyboardUtils
import app.ui.listeners.PrivateFolderPinClickHandler
import databinding.ActivityPrivateFolderLoginBinding
import download.insta.videos.igdownloader.igstories.repost.R

/**
 * The PIN of the private folder: with none saved (or with action "change_pin") a new PIN and its
 * recovery text are set; otherwise the saved PIN opens the folder.
 */
class PrivateFolderLoginActivity : AppCompatActivity() {
    lateinit var binding: ActivityPrivateFolderLoginBinding
    /**
     * Holds the new PIN between the two setting steps; this class does not save it.
     */
    @JvmField var pin = ""
    var action: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrivateFolderLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        action = intent.getStringExtra("action")
        val savedPin = AppGlobals.prefs.getString("private_folder_pin", null)
        // A change request sets a new PIN even when one is saved; the mode is decided once, when
        // the screen is created.
        val creating = savedPin == null || action == "change_pin"
        binding.textViewPinTitle.setText(if (creating) R.string.set_new_pin else R.string.enter_pin)
        // The forgot-PIN actions apply only when a PIN is being entered.
        binding.pinActionsGroup.visibility = if (creating) View.GONE else View.VISIBLE
        binding.buttonClose.setOnClickListener(PrivateFolderPinClickHandler(this, 0))
        binding.buttonLearnPin.setOnClickListener(PrivateFolderPinClickHandler(this, 1))
        binding.textViewForgotPin.setOnClickListener(PrivateFolderPinClickHandler(this, 2))
        binding.buttonCreateFinish.setOnClickListener(PrivateFolderPinClickHandler(this, 3))
        binding.buttonPinOk.setOnClickListener {
            val entered = binding.editTextPin.text.toString()
            when {
                // Empty input is refused in both modes before anything else is checked.
                entered.isEmpty() -> Toast.makeText(this, R.string.enter_pin, Toast.LENGTH_SHORT).show()
                creating -> {
                    pin = entered
                    binding.pinEntryGroup.visibility = View.GONE
                    binding.recoveryTextGroup.visibility = View.VISIBLE
                    autoOpenPinViewKeyboard(binding.editTextRecoveryText)
                }
                // An exact text match against the saved PIN is required, and finish() keeps the
                // back button from returning here.
                entered == savedPin -> {
                    startActivity(Intent(this, PrivateFolderDownloadedFilesActivity::class.java))
                    finish()
                }
                else -> Toast.makeText(this, R.string.wrong_pin, Toast.LENGTH_SHORT).show()
            }
        }
        autoOpenPinViewKeyboard(binding.editTextPin)
    }

    fun autoOpenPinViewKeyboard(editText: AppCompatEditText) = KeyboardUtils.focusWhenReady(editText)

    // The recovered PIN was shown: back to entering it.
    fun onDialogConfirmed() {
        binding.learnPinGroup.visibility = View.GONE
        binding.pinEntryGroup.visibility = View.VISIBLE
        binding.pinActionsGroup.visibility = View.VISIBLE
        autoOpenPinViewKeyboard(binding.editTextPin)
    }

    companion object {
        @JvmField val STATE = 0
    }
}
