/*
 * Runnable that moves an ad view, held in adView.element, into a container with the given layout
 * params. It then tells the optional listener the view was shown, passing the owner's source.
 * Unlike BannerAttachTask, it records the view nowhere. It only detaches, attaches and notifies,
 * in that order.
 */
package ads.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import listener.AdListener;

import zb.j_2;

public final class BannerViewTask implements Runnable {
    /**
     * Chooses the branch in run. The default branch reuses the case 0 locals and differs only in
     * the labels passed to x4.e_2.K.
     */
    public final int mode;
    public final BasicBannerAdapter owner;
    public final j_2 adView;
    public final RelativeLayout container;
    public final RelativeLayout.LayoutParams params;
    public final AdListener callback;

    public BannerViewTask(BasicBannerAdapter owner, j_2 adView, RelativeLayout container, RelativeLayout.LayoutParams params, AdListener callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.adView = adView;
        this.container = container;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // mode 0 attaches a banner view, any other value an MREC view
        switch (mode) {
            case 0:
                BasicBannerAdapter this$0 = this.owner;
                j_2 bannerAdView = this.adView;
                RelativeLayout containerView = this.container;
                RelativeLayout.LayoutParams lp = this.params;
                AdListener callback = this.callback;

                x4.e_2.K(this$0, "this$0");
                x4.e_2.K(bannerAdView, "$bannerAdView");
                x4.e_2.K(containerView, "$containerView");
                x4.e_2.K(lp, "$lp");

                // This comes before addView because Android's addView throws IllegalStateException
                // for a view that still has a parent. The cast requires element to be a ViewGroup.
                this$0.detachFromParent((ViewGroup) bannerAdView.element);
                containerView.addView((View) bannerAdView.element, lp);
                // The listener is optional. When it is null, the view is still attached but no
                // onAdShown is sent.
                if (callback != null) {
                    callback.onAdShown(this$0.source);
                }
                return;
            default:
                this$0 = this.owner;
                bannerAdView = this.adView;
                containerView = this.container;
                lp = this.params;
                callback = this.callback;

                x4.e_2.K(this$0, "this$0");
                x4.e_2.K(bannerAdView, "$mrecAdView");
                x4.e_2.K(containerView, "$containerView");
                x4.e_2.K(lp, "$lp");

                this$0.detachFromParent((ViewGroup) bannerAdView.element);
                containerView.addView((View) bannerAdView.element, lp);
                if (callback != null) {
                    callback.onAdShown(this$0.source);
                }
                return;
        }

    }
}
