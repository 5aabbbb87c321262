package testing

import android.os.Looper
import download.insta.videos.igdownloader.igstories.repost.ui.activities.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Taps an item of the main screen's menu as a user does: its toolbar at the top is shown, with that item in its menu. */
fun tapMainMenu(main: MainActivity, itemId: Int) {
    assertTrue(main.binding.toolbar.isShown && main.binding.toolbar.menu.findItem(itemId).isVisible)
    main.binding.toolbar.menu.performIdentifierAction(itemId, 0)
    shadowOf(Looper.getMainLooper()).idle()
}
