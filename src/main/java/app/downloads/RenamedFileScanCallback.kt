/*
 * Runs after a media scan of a renamed file and ignores the scanned Uri. It looks up the
 * MediaStore entry for newFilePath and the file's typeId, stores that id on fileEntity when one is
 * found, then saves the row through the fragment's fileDao in fragment.scope.
 */
package app.downloads

import android.net.Uri
import app.files.AppFile
import app.media.MediaStoreUtils
import logging.ErrorLogger
import kotlinx.coroutines.launch

/**
 * Stores the new media id of a renamed file and saves its row to the database.
 */
internal class RenamedFileScanCallback(
    private val fragment: DownloadedItemsFragment,
    private val newFilePath: String,
    private val fileEntity: AppFile
) : (Uri) -> Unit {

    override fun invoke(scannedUri: Uri) {
        try {
            val context = fragment.requireActivity().applicationContext
            MediaStoreUtils.findMediaStoreInfo(context, newFilePath, fileEntity.typeId)?.let { result ->
                fileEntity.mediaStoreId = result.id
            }
            fragment.scope.launch {
                fragment.fileDao.update(fileEntity)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }
}
