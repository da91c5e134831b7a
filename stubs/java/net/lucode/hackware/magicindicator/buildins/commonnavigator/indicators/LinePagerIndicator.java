// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators), which no registry serves: a line under the current title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line spans the title's content (getContentLeft/Right). */
    public static final int MODE_WRAP_CONTENT = 1;
    /** The line is lineWidth long, centred on the title. Any other mode spans the whole title. */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private float lineWidth;
    private float lineHeight;
    private float yOffset;
    private Integer[] colors;
    private List<View> titles;
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    public void setTitleViews(List<View> titleViews) {
        titles = titleViews;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    private float edge(View title, boolean right) {
        if (mode == MODE_WRAP_CONTENT) {
            IPagerTitleView t = (IPagerTitleView) title;
            return right ? t.getContentRight() : t.getContentLeft();
        }
        if (mode == MODE_EXACTLY) {
            float center = title.getLeft() + title.getWidth() / 2f;
            return right ? center + lineWidth / 2 : center - lineWidth / 2;
        }
        return right ? title.getRight() : title.getLeft();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles == null || titles.isEmpty() || position < 0) {
            return;
        }
        int last = titles.size() - 1;
        View current = titles.get(Math.min(position, last));
        View next = titles.get(Math.min(position + 1, last));
        float left = edge(current, false) + (edge(next, false) - edge(current, false)) * offset;
        float right = edge(current, true) + (edge(next, true) - edge(current, true)) * offset;
        if (colors != null && colors.length > 0) {
            // Only the current title's colour is used here, so the line's colour switches at once,
            // unlike MagicIndicator, which blends the current and next colours by positionOffset.
            paint.setColor(colors[Math.min(position, last) % colors.length]);
        }
        float bottom = getHeight() - yOffset;
        canvas.drawRect(left, bottom - lineHeight, right, bottom, paint);
    }
}
