package tasks

/**
 * Work that a screen posts to run later; loadAd is that work.
 */
abstract class DelayedTask : Runnable {
    abstract fun loadAd()

    override fun run() = loadAd()
}
