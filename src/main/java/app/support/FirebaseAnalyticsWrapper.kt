package app.support

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsWrapper {
  /**
   * Reading this before it is assigned throws UninitializedPropertyAccessException.
   */
  lateinit var firebaseAnalytics: FirebaseAnalytics

}
