/*
 * Immutable media entry: id, size, name, duration, resolution, and a thumbnail that defaults
 * empty.
 */
package app.download

data class MediaStoreInfos(
    val id: Long,
    val size: Long,
    val displayName: String,
    val duration: Int,
    val resolution: String,
    val thumbnail: String = ""
)
