/*
 * Handles the feedback dialog buttons. On the positive button it builds an email from the typed
 * text plus a device summary and hands it to a mail app. Either branch logs an analytics event,
 * and the keyboard is hidden afterwards.
 */
package app.support

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.widget.AppCompatEditText
import download.insta.videos.igdownloader.igstories.repost.R
import logging.ErrorLogger
import analytics.AnalyticsCounters
import java.util.Locale

class FeedbackDialogListener(private val inputView: AppCompatEditText, private val activity: Activity) : DialogInterface.OnClickListener{
  override fun onClick(dialog: DialogInterface?, which: Int) {
    // Which value can be: BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE,
    if (which == DialogInterface.BUTTON_POSITIVE) {
      var emailBody = ""
      emailBody += inputView.text
      emailBody += "\n\n\n"
      var deviceInfo = ""
      // The outer try means a failure while gathering device details still sends the email with
      // whatever deviceInfo held up to that point.
      try {
        deviceInfo += "===============================\n"
        try {
          deviceInfo += Build.MODEL + "/"
        } catch (ignored: Exception) {
        }

        val langQual = Locale.getDefault().language
        val langLabel = Locale.getDefault().displayLanguage
        // Fields are joined with "/" and " / ", giving a single line such as model/lang /
        // label/sdk / release/name / code/package.
        deviceInfo += "$langQual / $langLabel/"
        deviceInfo += Build.VERSION.SDK_INT.toString() + " / " + Build.VERSION.RELEASE + "/"
        // Version name and code are fixed literals here, not read from the package manager.
        val pInfo = "1.200"
        deviceInfo += pInfo + " / "
        val versionCode = 13
        deviceInfo += "$versionCode/"
        deviceInfo += activity.packageName
      } catch (e: Exception) {
        ErrorLogger.d(e)
      }

      emailBody += deviceInfo
      val subject = "FEEDBACK - " + activity.getString(R.string.app_name)
      val feedbackEmailCount = AnalyticsCounters.contactEmail
      val sendTo = listOf(feedbackEmailCount)
      val intent = Intent(Intent.ACTION_SENDTO)
      // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; the recipient comes
      // from EXTRA_EMAIL.
      intent.data = Uri.parse("mailto:")
      intent.putExtra(Intent.EXTRA_EMAIL, sendTo.toTypedArray())
      intent.putExtra(Intent.EXTRA_SUBJECT, subject)
      intent.putExtra(Intent.EXTRA_TEXT, emailBody)

      // startActivity would throw ActivityNotFoundException if no app matched, so it is skipped
      // when resolveActivity returns null.
      val resInfo = intent.resolveActivity(activity.packageManager)
      if (resInfo != null) activity.startActivity(intent)
      // Logged even when no mail app was found.
      firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickSendFeedbackForm", null)
    } else {
      firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickCancelFeedbackForm", null)
    }
    // Runs for every button, after either analytics event.
    KeyboardUtils.hideKeyboard(activity, inputView)
  }
}
