package app.support

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The one analytics holder: CustomApplication sets it at start, every caller reads it.
 */
lateinit var firebaseAnalyticWrapper: FirebaseAnalyticsWrapper

class FirebaseAnalyticsWrapper {
  /**
   * Reading this before it is assigned throws UninitializedPropertyAccessException.
   */
  lateinit var firebaseAnalytics: FirebaseAnalytics

  fun logEvent(name: String) = firebaseAnalytics.logEvent(name, null)

  fun sendEvent(name: String, params: Bundle?) = firebaseAnalytics.logEvent(name, params)

}
