package veldatix

/**
 * Runs, on the main thread, what the HD profile photo screen was asked for before premium or a
 * rewarded ad let it go on: kind 0 views the HD photo, kind 1 downloads it.
 */
class MainThreadRunnable(private val owner: InstaHdProfilePhotoFragment, private val kind: Int) : Runnable {
    /**
     * Any kind other than 0, not only 1, takes the download branch.
     */
    override fun run() {
        if (kind == 0) owner.viewHdProfilePhoto() else owner.downloadHdProfilePhoto()
    }
}
