/*
 * Wraps an ImageView's background in a state selector so it darkens while pressed. initMask runs
 * in every constructor. It reads whatever background the layout attributes set and replaces it
 * with the selector.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KwMaskImageView extends ImageView {
    public KwMaskImageView(Context context) {
        super(context);
        initMask();
    }

    public KwMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMask();
    }

    public KwMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMask();
    }

    private void initMask() {
        setBackgroundDrawable(createMaskDrawable(getBackground()));
    }

    // Pressed state shows the background with a translucent dark overlay
    private StateListDrawable createMaskDrawable(Drawable background) {
        StateListDrawable sld = new StateListDrawable();
        // Black at alpha 0x33, about 20% opacity, drawn over the background.
        final int maskColor = 0x33000000;

        Drawable[] layers;
        ColorDrawable colorMask = new ColorDrawable(maskColor);
        // With no background, the pressed state shows only the tint and the default state has no
        // drawable.
        if (background == null) {
            layers = new Drawable[1];
            layers[0] = colorMask;
        } else {
            layers = new Drawable[2];
            // A fresh copy from the constant state keeps the new bounds from touching the drawable
            // used in the default state.
            Drawable nd = background.getConstantState().newDrawable();
            nd.setBounds(0, 0, nd.getIntrinsicWidth(), nd.getIntrinsicHeight());
            layers[0] = nd;
            layers[1] = colorMask;
        }
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        int pressed = android.R.attr.state_pressed;
        // Order matters: a selector picks the first matching state, so the pressed entry must come
        // before the empty catch-all.
        sld.addState(new int[]{pressed}, layerDrawable);
        sld.addState(new int[]{}, background);
        return sld;
    }

}
