/*
 * Event to reload the downloaded list; isPrivate is an Int.
 */
package app.download

data class EventRefreshDownloadedList(val isPrivate: Int)
