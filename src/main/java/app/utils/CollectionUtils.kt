package app.utils

import android.os.Build
import java.util.Locale

/**
 * Formatting helpers of the download lists.
 */
object CollectionUtils {
    /** A byte count as "512 B", "1.5 KB", "2.0 MB" or "1.1 GB". */
    fun formatSize(bytes: Long): String {
        // Below 1024 the count is shown whole; negative counts also take this branch.
        if (bytes < 1024) return "$bytes B"
        val units = listOf("KB", "MB", "GB")
        var value = bytes / 1024.0
        var unit = 0
        // It stops at GB, so 2 TiB shows as "2048.0 GB". For example, 1536 gives "1.5 KB".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Locale.US keeps the decimal point a dot on every device.
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }

    /** Milliseconds, as the extractors and the media store give them, as "m:ss", or "h:mm:ss" from an hour on. */
    fun formatDuration(millis: Int): String {
        // Integer division drops the part of a second: 61500 gives "1:01", and 3723000 gives
        // "1:02:03".
        val seconds = millis / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
    }

    /** Before Android 10 files are saved by path, not through the media store. */
    fun isMediaStoreDisabled(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
}
