/*
 * Tests the private folder. A PIN is created, then opens the folder; a wrong or empty PIN is
 * refused; a changed PIN replaces the old one. A private file can be unlocked into the public list
 * through the content provider registered under the "media" authority. setUp clears the saved PIN,
 * so each test starts with no PIN. File rows live in the app's single shared database, so the
 * unlock test deletes its row at the end.
 */
package download.insta.videos.igdownloader.igstories.repost.ui.activities

import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.database.Cursor
import android.net.Uri
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.AppGlobals
import app.download.DownloadStatus
import app.download.FileCategory
import app.downloadoptions.DownloadedAdapter
import app.downloads.DownloadedItemsActions
import app.downloads.DownloadedItemsFragment
import app.files.AppFile
import download.insta.videos.igdownloader.igstories.repost.R
import download.insta.videos.igdownloader.igstories.repost.data.AppDatabase
import media.MediaStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.tapMainMenu
import java.io.File
import java.time.Duration
import java.util.Date
import java.util.concurrent.CompletableFuture

/** A media store without room: it adds no row. */
class FullMediaStore : ContentProvider() {
    override fun onCreate() = true
    /**
     * Returning null from insert reports that no row was added; the unlock test depends on that.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri): String? = null
}

@RunWith(RobolectricTestRunner::class)
class PrivateFolderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // commit writes at once, so the next screen already finds no PIN and no recovery text.
        AppGlobals.prefs.edit().remove("private_folder_pin").remove("recovery_text_for_private_folder_pin").commit()
        // "media" is the MediaStore authority, so the app's media store calls reach
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
    }

    /**
     * Twenty rounds of moving the main looper on by 100 ms, with a short real sleep between
     * rounds, give background work time to post its results back.
     */
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

    /**
     * Runs the work on the common ForkJoinPool and blocks until it returns its result.
     */
    private fun <T> io(work: () -> T): T = CompletableFuture.supplyAsync(work).get()

    /** Types a PIN on the PIN screen and taps OK; returns the screen. */
    private fun enterPin(pin: String, action: String? = null): PrivateFolderLoginActivity {
        // With no action given, the extra is stored as null.
        val intent = Intent(app, PrivateFolderLoginActivity::class.java).putExtra("action", action)
        val screen = Robolectric.buildActivity(PrivateFolderLoginActivity::class.java, intent).setup().get()
        screen.binding.editTextPin.setText(pin)
        screen.binding.buttonPinOk.performClick()
        return screen
    }

    /**
     * Enters the PIN, fills in the recovery text, taps finish and confirms the dialog that
     * follows, then runs the posted tasks so the result is applied.
     */
    private fun setPin(pin: String, action: String? = null): PrivateFolderLoginActivity {
        val screen = enterPin(pin, action)
        screen.binding.editTextRecoveryText.setText("my pet")
        screen.binding.buttonCreateFinish.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun pinIsSetThenOpensTheFolderAndWrongOrEmptyOnesAreRefused() {
        // the main menu offers the folder on the downloaded tab, not on the home tab
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // On the home tab the menu hides the private folder item; it shows once the downloaded tab
        // is selected.
        assertFalse(main.binding.toolbar.menu.findItem(R.id.navigation_private_folder).isVisible)
        main.binding.bottomNavigation.selectedItemId = R.id.navigation_downloaded
        shadowOf(Looper.getMainLooper()).idle()
        tapMainMenu(main, R.id.navigation_private_folder)
        assertEquals(PrivateFolderLoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val created = setPin("1234")
        // The PIN is saved under private_folder_pin exactly as typed.
        assertEquals("1234", AppGlobals.prefs.getString("private_folder_pin", null))
        // Creating a PIN goes straight into the folder.
        assertEquals(PrivateFolderDownloadedFilesActivity::class.java.name, shadowOf(created).nextStartedActivity.component!!.className)

        val wrong = enterPin("9999")
        assertEquals(app.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast())
        // A wrong PIN shows a toast and keeps the screen open for another try.
        assertFalse(wrong.isFinishing)
        val empty = enterPin("")
        // An empty PIN gets its own message rather than the wrong-PIN one.
        assertEquals(app.getString(R.string.enter_pin), ShadowToast.getTextOfLatestToast())
        assertFalse(empty.isFinishing)

        val right = enterPin("1234")
        assertEquals(PrivateFolderDownloadedFilesActivity::class.java.name, shadowOf(right).nextStartedActivity.component!!.className)
        assertTrue(right.isFinishing)
    }

    @Test
    fun pinIsChangedAndTheOldOneNoLongerOpens() {
        setPin("1234")
        // With the change_pin action and a PIN already set, the same steps replace it; the screen
        // shows a success toast and closes.
        val changed = setPin("5678", "change_pin")
        assertEquals(app.getString(R.string.change_pin_success_message), ShadowToast.getTextOfLatestToast())
        assertTrue(changed.isFinishing)
        // The replaced PIN is refused from then on.
        enterPin("1234")
        assertEquals(app.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun privateFilesAreListedAndOneIsUnlockedToThePublicList() {
        val dao = AppDatabase.getDatabase(app).videoDao()
        // Writes a real 500-byte file, so the test can check it is gone after the unlock.
        val onDisk = File(app.filesDir, "private/secret.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(500) { 7 }) }
        val secret = io {
            // A privateState of 1 puts the row in the private folder's list.
            val row = AppFile(0L, "g", "secret", "", onDisk.path, 500L, 500L, FileCategory.IMAGE.fileType.typeId, "image/jpeg",
                DownloadStatus.DOWNLOADED.status, Date(), 1, "https://www.instagram.com/p/SECRET/", "", "", "")
            // The id from insert is written back, so the row can be found in the adapter and in
            // the database.
            row.id = dao.insert(row); row
        }
        val folder = Robolectric.buildActivity(PrivateFolderDownloadedFilesActivity::class.java).setup().get()
        idle()
        // single() fails the test unless exactly one list fragment is attached.
        val fragment = folder.supportFragmentManager.fragments.filterIsInstance<DownloadedItemsFragment>().single()
        // The same list object is checked again after the unlock to confirm the row was removed.
        val items = (folder.findViewById<RecyclerView>(R.id.recyclerViewItems)!!.adapter as DownloadedAdapter).items
        val listed = items.first { it.id == secret.id }

        // a media store that takes no new row leaves the private file and its row as they were
        Robolectric.setupContentProvider(FullMediaStore::class.java, "media")
        DownloadedItemsActions(fragment).onUnlockFile(listed, items.indexOf(listed))
        idle()
        assertTrue(onDisk.exists())
        // The row is still private, and the file is still where it was.
        assertEquals(1, io { dao.getFileByPath(onDisk.path) }!!.privateState)
        // With MediaStoreStandIn back, insert succeeds and the second unlock goes through.
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        DownloadedItemsActions(fragment).onUnlockFile(listed, items.indexOf(listed))
        idle()
        assertFalse(items.any { it.id == secret.id })
        val unlocked = io { dao.getFilesByStatusAndPrivate(DownloadStatus.DOWNLOADED.status, 0) }.first { it.id == secret.id }
        // The unlocked row now holds the id of the media store entry that was created for it.
        assertTrue(unlocked.mediaStoreId > 0)
        // Unlocking removes the private copy from disk.
        assertFalse(onDisk.exists())
        // The database is the app's single instance, so the row is deleted to keep it out of other
        // tests.
        io { dao.delete(unlocked) }
    }
}
