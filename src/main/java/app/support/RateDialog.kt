package app.support

import android.app.Activity
import app.AppGlobals
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/** The store's review manager; a test hands in Play's own test manager in its place. */
internal var reviewManagerOf: (Activity) -> ReviewManager = { ReviewManagerFactory.create(it) }

/**
 * Asks Play for an in-app review and, once the review flow is there, launches it and saves when
 * it was shown.
 */
fun showRateDialog(activity: Activity) {
    val rateUtils = InAppRateUtils(true)
    // Read through reviewManagerOf so that a test can replace the manager before the flow is
    // requested.
    rateUtils.reviewManager = reviewManagerOf(activity)
    rateUtils.reviewManager.requestReviewFlow().addOnCompleteListener { request ->
        if (request.isSuccessful) {
            rateUtils.reviewInfo = request.result
            ReviewLauncher(rateUtils, activity).invoke()
            // Saved only after a successful request, right after launching; a failed request
            // leaves the stored time unchanged.
            AppGlobals.prefs.edit().putLong("last_inapp_review_showed_date", System.currentTimeMillis()).apply()
        }
    }
}
