/*
 * Soft keyboard and view inflation helpers, each reaching InputMethodManager or LayoutInflater
 * through the view's context.
 */
package app.support

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    @JvmStatic fun hideKeyboard(context: Context, inputView: View) {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token tells the input method which window's keyboard to close; flags are 0.
        imm.hideSoftInputFromWindow(inputView.windowToken, 0)
    }

    /**
     * With attach true the view is added to parent and the parent is returned.
     */
    fun inflateView(parent: ViewGroup, rId: Int, attach: Boolean) = LayoutInflater.from(parent.context).inflate(rId,parent, attach)

    @JvmStatic fun focusWhenReady(editText: View) {
        // Shows the keyboard only once the view's window has focus
        editText.requestFocus()
        // A show request made before the window has focus can be ignored, so it is deferred to the
        // first focus gain.
        if (!editText.hasWindowFocus()) {
            editText.viewTreeObserver
                .addOnWindowFocusChangeListener(object : ViewTreeObserver.OnWindowFocusChangeListener {
                    override fun onWindowFocusChanged(hasFocus: Boolean) {
                        if (hasFocus) {
                            // Focus may have moved elsewhere while waiting, so the keyboard is
                            // only requested if the view still holds it.
                            if (editText.isFocused) {
                                editText.post { (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT) }
                            }
                            // Removing itself on the first gain of focus makes the listener fire
                            // once.
                            editText.viewTreeObserver
                                .removeOnWindowFocusChangeListener(this)
                        }
                    }
                })
        } else {
            if (editText.isFocused) {
                editText.post { (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT) }
            }
        }
    }

}
