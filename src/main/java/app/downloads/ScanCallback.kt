package app.downloads

import android.net.Uri

/** Callback that ignores the given [Uri]. */
internal object ScanCallback : (Uri) -> Unit {
    /**
     * No-op for scans whose resulting Uri is not needed.
     */
    override fun invoke(uri: Uri) {
        // Intentionally left blank.
    }
}
