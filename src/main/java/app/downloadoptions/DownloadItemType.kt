/*
 * Lists the kinds of download rows, each with an integer value.
 */
package app.downloadoptions

enum class DownloadItemType(val value: Int) {
    NORMAL(0),
    NATIVE_AD(1);
}
