package tasks

import app.download.AutoStartDownloadEvent
import org.greenrobot.eventbus.EventBus

/**
 * Work done each time the main screen comes back: the home tab checks the clipboard for a link.
 */
object ResumeTasks {
    @JvmField val mainActivityResumed = Runnable { EventBus.getDefault().post(AutoStartDownloadEvent()) }
}
