package veldatix

import android.os.Handler
import android.os.Looper
import kotlin.jvm.internal.Lambda

/**
 * Holds only the fragment, so each invoke posts a fresh runnable and each call downloads again.
 */
class DownloadHdPhotoAction(private val owner: InstaHdProfilePhotoFragment) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Same as ViewHdPhotoAction, but the runnable is given kind 1 instead of 0.
        Handler(Looper.getMainLooper()).post(MainThreadRunnable(owner, 1))
    }
}
