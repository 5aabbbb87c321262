package gallery

import ads.AdInfo
import ads.AdListener
import android.app.Dialog
import kotlin.jvm.internal.Ref

/**
 * The rewarded ad of a premium-or-ad dialog: the reward runs onSuccess, and the ad's end closes the
 * dialog.
 */
class GalleryRewardedAdListener(private val dialogRef: Ref.ObjectRef<Dialog?>, private val onSuccess: () -> Unit) : AdListener() {
    override fun onAdRewarded(adInfo: AdInfo) = onSuccess()

    override fun onAdDismissed(adInfo: AdInfo) {
        dialogRef.element?.dismiss()
    }
}
