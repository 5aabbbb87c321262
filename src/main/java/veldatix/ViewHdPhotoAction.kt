/*
 * Posts MainThreadRunnable(owner, 0) to the main looper, so it runs later on the UI thread.
 */
package veldatix

import android.os.Handler
import android.os.Looper
import kotlin.jvm.internal.Lambda

class ViewHdPhotoAction(private val owner: InstaHdProfilePhotoFragment) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        Handler(Looper.getMainLooper()).post(MainThreadRunnable(owner, 0))
    }
}
