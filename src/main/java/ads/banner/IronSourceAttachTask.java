/*
 * Runnable that attaches an IronSource banner layout, held in adView.element, to a container and
 * makes it visible. It then notifies the optional listener with the owner's source. The steps run
 * in a fixed order: detach from any old parent, add with the given params, set visible, then call
 * onAdShown. As a result, listeners only hear of a view that is already added and visible.
 */
package ads.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.IronSourceBannerLayout;

import listener.AdListener;

import zb.j_2;

public final class IronSourceAttachTask implements Runnable {
    /**
     * Chooses the branch in run. Both branches run the same steps and differ only in the labels
     * passed to x4.e_2.K.
     */
    public final int mode;
    public final IronSourceBannerAdapter owner;
    public final j_2 adView;
    public final RelativeLayout container;
    public final RelativeLayout.LayoutParams params;
    public final AdListener callback;

    public IronSourceAttachTask(IronSourceBannerAdapter owner, j_2 adView, RelativeLayout container, RelativeLayout.LayoutParams params, AdListener callback, int mode) {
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
                IronSourceBannerAdapter this$0 = this.owner;
                j_2 bannerAdView = this.adView;
                RelativeLayout containerView = this.container;
                RelativeLayout.LayoutParams lp = this.params;
                AdListener callback = this.callback;

                x4.e_2.K(this$0, "this$0");
                x4.e_2.K(bannerAdView, "$bannerAdView");
                x4.e_2.K(containerView, "$containerView");
                x4.e_2.K(lp, "$lp");

                // This must precede addView, which in Android throws IllegalStateException when
                // the child already has a parent.
                this$0.detachFromParent((ViewGroup) bannerAdView.element);
                containerView.addView((View) bannerAdView.element, lp);
                // element must be an IronSourceBannerLayout, or this cast throws
                // ClassCastException. The earlier ViewGroup and View casts accept it, since it is
                // held here as a FrameLayout.
                FrameLayout element = (IronSourceBannerLayout) bannerAdView.element;
                if (element != null) {
                    // 0 is View.VISIBLE, so the layout is shown whatever visibility it had before.
                    element.setVisibility(0);
                }
                if (callback != null) {
                    callback.onAdShown(this$0.source);
                }
                return;
            default:
                this$0 = this.owner;
                j_2 mrecAdView = this.adView;
                RelativeLayout containerView2 = this.container;
                RelativeLayout.LayoutParams lp2 = this.params;
                AdListener callback2 = this.callback;

                x4.e_2.K(this$0, "this$0");
                x4.e_2.K(mrecAdView, "$mrecAdView");
                x4.e_2.K(containerView2, "$containerView");
                x4.e_2.K(lp2, "$lp");

                this$0.detachFromParent((ViewGroup) mrecAdView.element);
                containerView2.addView((View) mrecAdView.element, lp2);
                FrameLayout element2 = (IronSourceBannerLayout) mrecAdView.element;
                if (element2 != null) {
                    element2.setVisibility(0);
                }
                if (callback2 != null) {
                    callback2.onAdShown(this$0.source);
                }
                return;
        }

    }
}
