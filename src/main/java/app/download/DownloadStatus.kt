/*
 * Maps download states to int codes; 5 to 7 unused, WAITING 8.
 */
package app.download

enum class DownloadStatus(val status: Int) {
    DOWNLOADED(1),
    DOWNLOADING(2),
    PAUSED(3),
    CANCELLED(4),
    FAILED(9),
    WAITING(8),
}
