/*
 * Runnable that moves an ad view, held in adView.element, into a container layout and then reports
 * it shown to an optional listener with the owner's source. It also records the view in the
 * owner's adViews under the placement name. The constructor only stores its arguments, and run
 * does all the work. By the time run executes, element must hold a ViewGroup. The steps run in a
 * fixed order: record, detach, add, notify.
 */
package ads.banner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import listener.AdListener;

import zb.j_2;

public final class BannerAttachTask implements Runnable {
    /**
     * Chooses the branch in run. Both branches do the same view work and differ only in the labels
     * passed to x4.e_2.K.
     */
    public final int mode;
    public final KeyedBannerAdapter owner;
    public final String placementName;
    public final j_2 adView;
    public final RelativeLayout container;
    public final RelativeLayout.LayoutParams params;
    /**
     * May be null, in which case run skips onAdShown. It is the only field not passed to x4.e_2.K.
     */
    public final AdListener callback;

    public BannerAttachTask(KeyedBannerAdapter owner, String placementName, j_2 adView, RelativeLayout container, RelativeLayout.LayoutParams params, AdListener callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.placementName = placementName;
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
                KeyedBannerAdapter this$0 = this.owner;
                String placementName = this.placementName;
                j_2 bannerAdView = this.adView;
                RelativeLayout containerView = this.container;
                RelativeLayout.LayoutParams lp = this.params;
                AdListener callback = this.callback;

                x4.e_2.K(this$0, "this$0");
                x4.e_2.K(placementName, "$placementName");
                x4.e_2.K(bannerAdView, "$bannerAdView");
                x4.e_2.K(containerView, "$containerView");
                x4.e_2.K(lp, "$lp");

                // The view is recorded before it is moved, so the owner's adViews holds it even if
                // the later addView throws.
                this$0.adViews.put(placementName, bannerAdView.element);
                // This runs before addView because Android's addView throws IllegalStateException
                // for a child that still has a parent. The cast requires element to be a
                // ViewGroup.
                this$0.detachFromParent((ViewGroup) bannerAdView.element);
                containerView.addView((View) bannerAdView.element, lp);
                if (callback != null) {
                    callback.onAdShown(this$0.source);
                }
                return;
            default:
                this$0 = this.owner;
                String instanceKeyName = this.placementName;
                j_2 mrecAdView = this.adView;
                RelativeLayout containerView2 = this.container;
                RelativeLayout.LayoutParams lp2 = this.params;
                AdListener callback2 = this.callback;

                x4.e_2.K(this$0, "this$0");
                x4.e_2.K(instanceKeyName, "$instanceKeyName");
                x4.e_2.K(mrecAdView, "$mrecAdView");
                x4.e_2.K(containerView2, "$containerView");
                x4.e_2.K(lp2, "$lp");

                this$0.adViews.put(instanceKeyName, mrecAdView.element);
                this$0.detachFromParent((ViewGroup) mrecAdView.element);
                containerView2.addView((View) mrecAdView.element, lp2);
                if (callback2 != null) {
                    callback2.onAdShown(this$0.source);
                }
                return;
        }

    }
}
