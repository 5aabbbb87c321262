package review;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

import l5.m_2;

/**
 * Launches the user flow for the review.
 */
public interface ReviewFlowLauncher {

    /**
     * Launches the in app review flow.
     *
     * @param activity   The activity used to launch the flow
     * @param reviewInfo The review info to launch the flow with
     * @return A Task to track the operation
     */
    m_2 launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
