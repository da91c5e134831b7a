/*
 * Fades and shrinks ViewPager pages symmetrically as they move away from the centre slot, and
 * hides pages more than one position away.
 */
package com.melnodex.child.story.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class BookTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float pageWidth = page.getWidth();
        float pageHeight = page.getHeight();

        // Off-screen pages are hidden, and their scale is reset to 1 so a page coming back starts
        // from full size.
        if (position < -1) {
            page.setAlpha(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else if (position <= 0) { // [-1,0]
            // 改变缩放和透明度
            float scale = (float) (1.0 + 0.5 * position); // 0.5~1.0
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha((float) (1 + 0.7 * position)); // 0.3~1.0

        } else if (position <= 1) {
            // This mirrors the left branch for pages to the right, so position 0.5 also gives
            // scale 0.75 and alpha 0.65.
            float scale = (float) (1.0 - 0.5 * position);// 0.5~1.0
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha((float) (1 - 0.7 * position)); // 0.3~1.0
        } else {
            page.setAlpha(0);
            page.setScaleX(1);
            page.setScaleY(1);
        }
    }
}
