package app.task

import app.download.DownloadStatus
import app.files.AppFile

/**
 * Callbacks of one queued download; each screen overrides the ones it shows.
 */
open class DelayedTask {
    /**
     * Every callback does nothing by default, so callers may invoke any of them unconditionally.
     */
    open fun onStatusChanged(fileEntity: AppFile, status: DownloadStatus) {}

    open fun onProgressChanged(fileEntity: AppFile, progress: Int) {}

    open fun onDownloadStarted(fileEntity: AppFile) {}

    // The options sheet that this callback was handed to has closed.
    open fun onDialogDismissed() {}
}
