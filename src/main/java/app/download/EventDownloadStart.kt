/*
 * Event wrapping the file whose download has started.
 */
package app.download

import app.files.AppFile

data class EventDownloadStart(val fileEntity: AppFile)
