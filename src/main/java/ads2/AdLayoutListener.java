/*
 * Moves and resizes an ad container view from a layout event: when the view accepts the event, its
 * x, y, width and height are read, stored on the view's fields, and written into its layout
 * params.
 */
package ads2;

import android.widget.FrameLayout;

public class AdLayoutListener implements AdEventListener {

    public final AdContainerView containerView;

    public AdLayoutListener(AdContainerView containerView) {
        this.containerView = containerView;
    }

    @Override
    public void applyLayout(AdEvent event) {
        if (containerView.isValid(event)) {
            AdParams data = event.data;
            containerView.x = JsonUtils.getInt(data, "x");
            containerView.y = JsonUtils.getInt(data, "y");
            containerView.width = JsonUtils.getInt(data, "width");
            containerView.height = JsonUtils.getInt(data, "height");
            // The cast requires the view's params to be FrameLayout params.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerView.getLayoutParams();
            // Left and top margins place the view at x, y.
            params.setMargins(containerView.x, containerView.y, 0, 0);
            params.width = containerView.width;
            params.height = containerView.height;
            containerView.setLayoutParams(params);
        }
    }
}
