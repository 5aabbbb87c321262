package veldatix

import analytics.AnalyticsCounters
import android.view.View
import app.billing.BillingManager

/**
 * The HD profile photo's View (kind 0) and Download (kind 1) buttons: premium users go straight on;
 * others are offered premium, or a rewarded ad while ads are on, and go on after either.
 */
class DownloadClickListener(private val fragment: InstaHdProfilePhotoFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (BillingManager.isPremium) {
            MainThreadRunnable(fragment, kind).run()
        } else {
            fragment.showBuyPremiumDialog(AnalyticsCounters.adsEnabled,
                if (kind == 0) ViewHdPhotoAction(fragment) else DownloadHdPhotoAction(fragment))
        }
    }
}
