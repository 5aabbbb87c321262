/*
 * Launches the Play in-app review flow when InAppRateUtils already holds a ReviewInfo, and
 * otherwise does nothing.
 */
package app.support

import android.app.Activity
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.play.core.review.ReviewManager

internal class ReviewLauncher(
    private val inAppRateUtils: InAppRateUtils,
    private val context: Activity
) : Function0<Unit> {
  override fun invoke() {
    val reviewInfo = inAppRateUtils.reviewInfo
    if (reviewInfo != null) {
      // reviewManager is lateinit and must be set whenever reviewInfo is non-null.
      val manager: ReviewManager = inAppRateUtils.reviewManager
      val flow = manager.launchReviewFlow(context, reviewInfo)
      // The completion listener is empty.
      flow.addOnCompleteListener(TaskExecutors.MAIN_THREAD) { }
    }
  }
}
