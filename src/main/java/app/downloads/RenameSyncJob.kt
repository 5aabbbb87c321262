package app.downloads

import app.files.AppFile

/** Writes the renamed [fileEntity] back through the file DAO. */
internal suspend fun DownloadedItemsFragment.renameSyncJob(fileEntity: AppFile) {
    // Suspends until the update finishes, so call it from a coroutine.
    fileDao.update(fileEntity)
}
