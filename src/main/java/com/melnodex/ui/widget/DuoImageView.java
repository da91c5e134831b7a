/*
 * ImageView that can show a pressed, selected, disabled or focused image picked by state, from a
 * set of drawables that share a name prefix.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnodex.ui.utils.StateDrawables;

public class DuoImageView extends ImageView {

    public DuoImageView(Context context) {
        super(context);
    }

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the state list built from the drawables named prefix_normal, _pressed, _selected,
     * _disabled and _focused.
     */
    public void setStatusImage(String prefix) {
        // The selector is rebuilt on each call from the current context.
        setImageDrawable(StateDrawables.createSelector(getContext(), prefix));
    }
}
