package app.downloadoptions

import android.view.View
import app.files.AppFile

/**
 * A control of a download row: 0 cancel, 1 pause, 2 resume, 3 the thumbnail (opens or plays).
 */
class DownloadActionListener(val adapter: DownloadingAdapter, val item: AppFile, val position: Int, val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Kinds 0 to 2 are cancel, pause and resume. Every other kind, 3 included, calls onDelete.
        when (kind) {
            0 -> adapter.listener.onCancelDownload(item, position)
            1 -> adapter.listener.onPauseDownload(item, position)
            2 -> adapter.listener.onResumeDownload(item, position)
            else -> adapter.listener.onDelete(item, position)
        }
    }
}
