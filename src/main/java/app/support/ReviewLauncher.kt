package app.support

import android.app.Activity
import review.ReviewFlowLauncher
import tasks.TaskExecutors

internal class ReviewLauncher(
    private val inAppRateUtils: InAppRateUtils,
    private val context: Activity
) : Function0<Unit> {
  /**
   * Does nothing until reviewInfo is set; then reviewManager must already be assigned, or this
   * throws.
   */
  override fun invoke() {
    val reviewInfo = inAppRateUtils.reviewInfo
    if (reviewInfo != null) {
      val manager: ReviewFlowLauncher = inAppRateUtils.reviewManager
      val flow = manager.launchReviewFlow(context, reviewInfo)
      // The result is ignored; the listener only runs on the main thread.
      flow.addOnCompleteListener(TaskExecutors.MAIN_THREAD) { }
    }
  }
}
