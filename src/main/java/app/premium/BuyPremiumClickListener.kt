package app.premium

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import app.billing.BillingManager
import app.support.firebaseAnalyticWrapper
import kotlin.jvm.internal.Ref

/**
 * The buy-premium button of a screen's premium dialog: closes the dialog and starts the purchase.
 */
class BuyPremiumClickListener(private val fragment: Fragment, private val dialogRef: Ref.ObjectRef<Dialog?>, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // The event name carries kind, as in "clickBuyPremium_2". The dialog is read through the
        // Ref at click time, and null is skipped.
        firebaseAnalyticWrapper.firebaseAnalytics.logEvent("clickBuyPremium_$kind", null)
        dialogRef.element?.dismiss()
        BillingManager.launchBillingFlow(fragment.requireActivity())
    }
}
