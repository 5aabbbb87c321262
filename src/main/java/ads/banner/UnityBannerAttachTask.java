/*
 * Runnable that records a Unity BannerView in the owner's bannerViews under the placement name. It
 * then detaches the view from any old parent and adds it to a container with the given params.
 * Finally it calls the optional listener's onAdShown with the owner's source. Unlike the other
 * attach tasks, it holds the BannerView directly rather than through a j_2 wrapper, so no cast is
 * needed.
 */
package ads.banner;

import android.widget.RelativeLayout;

import com.unity3d.services.banners.BannerView;

import listener.AdListener;

public final class UnityBannerAttachTask implements Runnable {
    /**
     * Chooses a branch in run, but the two branches are identical, labels included, so any value
     * gives the same result.
     */
    public final int mode;
    public final UnityBannerAdapter owner;
    public final String placementName;
    public final BannerView bannerView;
    public final RelativeLayout container;
    public final RelativeLayout.LayoutParams params;
    public final AdListener callback;

    public UnityBannerAttachTask(UnityBannerAdapter owner, String placementName, BannerView bannerView, RelativeLayout container, RelativeLayout.LayoutParams params, AdListener callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.placementName = placementName;
        this.bannerView = bannerView;
        this.container = container;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // both modes attach the view the same way
        switch (mode) {
            case 0:
                UnityBannerAdapter this$0 = this.owner;
                String placementName = this.placementName;
                BannerView bannerView = this.bannerView;
                RelativeLayout containerView = this.container;
                RelativeLayout.LayoutParams lp = this.params;
                AdListener callback = this.callback;

                x4.e_2.K(this$0, "this$0");
                x4.e_2.K(placementName, "$placementName");
                x4.e_2.K(containerView, "$containerView");
                // Only placementName, containerView and lp go through x4.e_2.K; bannerView and
                // callback do not.
                x4.e_2.K(lp, "$lp");

                this$0.bannerViews.put(placementName, bannerView);
                // This must precede addView, which in Android throws IllegalStateException for a
                // child that already has a parent.
                this$0.detachFromParent(bannerView);
                containerView.addView(bannerView, lp);
                // A null listener only skips the notice; the view stays attached.
                if (callback != null) {
                    callback.onAdShown(this$0.source);
                }
                return;
            default:
                this$0 = this.owner;
                placementName = this.placementName;
                bannerView = this.bannerView;
                containerView = this.container;
                lp = this.params;
                callback = this.callback;

                x4.e_2.K(this$0, "this$0");
                x4.e_2.K(placementName, "$placementName");
                x4.e_2.K(containerView, "$containerView");
                x4.e_2.K(lp, "$lp");

                this$0.bannerViews.put(placementName, bannerView);
                this$0.detachFromParent(bannerView);
                containerView.addView(bannerView, lp);
                if (callback != null) {
                    callback.onAdShown(this$0.source);
                }
                return;
        }

    }
}
