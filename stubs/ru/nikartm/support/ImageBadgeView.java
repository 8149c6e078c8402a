// Stand-in for ru.nikartm's ImageBadgeView library, which no registry serves here: an ImageView that draws a badge
// with a number on its top right corner (no badge at 0).
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageBadgeView extends AppCompatImageView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeValue;
    private boolean ovalAfterFirst;

    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setBadgeValue(int badgeValue) {
        this.badgeValue = badgeValue;
        invalidate();
    }

    public void setBadgeOvalAfterFirst(boolean ovalAfterFirst) {
        this.ovalAfterFirst = ovalAfterFirst;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeValue <= 0) {
            return;
        }
        String text = String.valueOf(badgeValue);
        float radius = textPaint.getTextSize() * 0.8f;
        float width = ovalAfterFirst && text.length() > 1 ? textPaint.measureText(text) / 2 : 0;
        float cx = getWidth() - radius - width;
        canvas.drawRoundRect(cx - radius - width, 0, cx + radius + width, 2 * radius, radius, radius, badgePaint);
        canvas.drawText(text, cx, radius - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
