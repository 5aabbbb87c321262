package app.downloads

import app.files.AppFile

// Removes the database entry of a file unlocked from the private folder
internal fun DownloadedItemsFragment.unlockFile(fileEntity: AppFile) {
    // Blocking database call; it must not run on the main thread.
    fileDao.delete(fileEntity)
}
