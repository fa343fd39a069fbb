/*
 * The guide picture of a splash action: a phone outline for shake/twist, an arrow for slides.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Draws white 2 dp strokes in a square view whose content depends only on arrowSize.
 */
public final class GuideView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int guideLeft;
    public int guideTop;
    public int guideWidth;
    public int arrowSize;

    public GuideView(Context context) {
        super(context);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dpToPx(context, 2));
    }

    public void setGuideParams(int left, int top, int width) {
        guideLeft = left;
        guideTop = top;
        guideWidth = width;
        invalidate();
    }

    public void setArrowSize(int size) {
        arrowSize = size;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent specs are ignored and arrowSize counts in dp with a 40 dp minimum: 0 gives 40 dp,
        // 60 gives 60 dp.
        int size = DensityUtil.dpToPx(getContext(), Math.max(arrowSize, 40));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A positive arrowSize draws an upward chevron across the middle; otherwise a rounded
        // outline 40% wide and 80% tall stands for a phone.
        if (arrowSize > 0) {
            Path arrow = new Path();
            arrow.moveTo(w * 0.2f, h * 0.6f);
            arrow.lineTo(w * 0.5f, h * 0.3f);
            arrow.lineTo(w * 0.8f, h * 0.6f);
            canvas.drawPath(arrow, paint);
        } else {
            canvas.drawRoundRect(w * 0.3f, h * 0.1f, w * 0.7f, h * 0.9f, w * 0.08f, w * 0.08f, paint);
        }
    }
}
