/*
 * Supplies the shadow and clipping outline of a Material chip by copying its chip drawable's shape
 * into the given outline; the stored chip is used, not the view argument.
 */
package chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    /**
     * Store the reference to the chip this outline provider is associated with.
     */
    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        com.google.android.material.chip.ChipDrawable chipDrawable = (com.google.android.material.chip.ChipDrawable) chip.getChipDrawable();
        if (chipDrawable != null) {
            chipDrawable.getOutline(outline);
        } else {
            // With no drawable, alpha zero makes the outline cast no visible shadow.
            outline.setAlpha(0);
        }
    }
}
