package app.support

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

/**
 * Holds the review manager and the latest review info that ReviewLauncher reads.
 */
class InAppRateUtils(isReviewSupport: Boolean) {
  var reviewInfo: ReviewInfo? = null
  lateinit var reviewManager: ReviewManager
}
