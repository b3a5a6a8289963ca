/*
 * Stand-in for image-support's ImageBadgeView (no registry reachable here serves it): only what
 * this app calls. An ImageView whose chained badge setters keep their values and draw the count.
 */
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class ImageBadgeView extends ImageView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeValue;
    private int maxBadgeValue = 99;
    private boolean ovalAfterFirst;
    private boolean showCounter = true;
    private float badgeTextSize = 12;
    private int badgePosition;
    private int badgeTextStyle = Typeface.NORMAL;
    private int badgePadding;

    public ImageBadgeView(Context context) {
        this(context, null);
    }

    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The badge is always red with white text in this stub, while the library also offers
        // setters for the badge and text colours.
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    public ImageBadgeView setBadgeValue(int value) {
        badgeValue = value;
        invalidate();
        return this;
    }

    public ImageBadgeView setBadgeOvalAfterFirst(boolean oval) {
        ovalAfterFirst = oval;
        return this;
    }

    public ImageBadgeView setBadgeTextSize(float sizeSp) {
        badgeTextSize = sizeSp;
        return this;
    }

    public ImageBadgeView setMaxBadgeValue(int max) {
        maxBadgeValue = max;
        return this;
    }

    /** 0 top left, 1 top right, 2 bottom left, 3 bottom right. */
    public ImageBadgeView setBadgePosition(int position) {
        badgePosition = position;
        return this;
    }

    public ImageBadgeView setBadgeTextStyle(int style) {
        badgeTextStyle = style;
        return this;
    }

    public ImageBadgeView setShowCounter(boolean show) {
        showCounter = show;
        invalidate();
        return this;
    }

    public ImageBadgeView setBadgePadding(int padding) {
        badgePadding = padding;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showCounter || badgeValue <= 0)
            return;
        String text = badgeValue > maxBadgeValue ? maxBadgeValue + "+" : String.valueOf(badgeValue);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, badgeTextSize,
                getResources().getDisplayMetrics()));
        textPaint.setTypeface(Typeface.defaultFromStyle(badgeTextStyle));
        float height = textPaint.getTextSize() + 2 * badgePadding;
        float width = text.length() > 1 && ovalAfterFirst ? textPaint.measureText(text) + 2 * badgePadding : height;
        float left = badgePosition % 2 == 1 ? getWidth() - width : 0;
        float top = badgePosition >= 2 ? getHeight() - height : 0;
        canvas.drawRoundRect(left, top, left + width, top + height, height / 2, height / 2, badgePaint);
        canvas.drawText(text, left + width / 2, top + height / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
