/*
 * Forwards the scan result Uri, null when the scan failed, to the optional callback; the path is
 * ignored.
 */
package app.support

import android.media.MediaScannerConnection
import android.net.Uri

class MediaScanListener(private val callback: ((Uri?) -> Unit)?) :
  MediaScannerConnection.OnScanCompletedListener {
  override fun onScanCompleted(path: String?, uri: Uri?) {
    callback?.invoke(uri)
  }

}
