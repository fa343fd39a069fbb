/*
 * Draws a filled rounded rectangle behind centred white text, with a stroked border that shows
 * only part of its outline according to progress. onLayout computes the inset bounds and measures
 * the outline's length. onDraw then takes the tail of that outline in proportion to progress.
 * Setting progress between 0 and 1 and redrawing changes how much of the border shows.
 */
package com.norvabex.sspsdk.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;

/**
 * Text view with a rounded background and a border drawn as countdown progress.
 */
public final class RoundCountDownView extends AppCompatTextView {

    /**
     * The constructor replaces these values with the theme's styled attributes or their fallbacks:
     * radius 20 px and border 2 px.
     */
    public float cornerRadius = 80f;
    public float borderWidth = 4f;
    public int backgroundColor = 0x4D1E1E1E;
    public int borderColor = 0xB3ffffff;

    public final RectF bounds = new RectF();

    public float progress = 0f;

    public final Path progressPath = new Path();
    public final Path roundPath = new Path();
    public final PathMeasure pathMeasure = new PathMeasure();
    public float pathLength = 0f;

    public final Paint borderPaint = new Paint();
    public final Paint fillPaint = new Paint();

    public RoundCountDownView(Context context) {
        super(context, null);

        // No AttributeSet is passed, so only theme values or the fallbacks apply. The finally
        // block recycles the TypedArray even if a lookup throws.
        TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.qy_round_count_down_view);
        try {
            backgroundColor = typedArray.getColor(R.styleable.qy_round_count_down_view_qy_background_color, 0x4D1E1E1E);
            borderColor = typedArray.getColor(R.styleable.qy_round_count_down_view_qy_border_color,
                ContextCompat.getColor(context, R.color.qy_text_color_white_70alpha));
            cornerRadius = typedArray
                .getDimensionPixelSize(R.styleable.qy_round_count_down_view_qy_radius, 20);
            borderWidth = typedArray.getDimensionPixelSize(R.styleable.qy_round_count_down_view_qy_border_width, 2);
        } finally {
            typedArray.recycle();
        }

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);
        // Round caps soften both ends of the partial border.
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setColor(borderColor);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(backgroundColor);

        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setTextColor(0xFFFFFFFF);
    }

    @Override
    public final void onDraw(Canvas canvas) {

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);

        // Below is all about drawing progress.
        progressPath.reset();
        // The segment runs from length*(1-progress) to the end. With a 400 px outline and progress
        // 0.25 it covers 300 to 400, a quarter of the border. Progress 0 draws nothing and
        // progress 1 draws the full loop.
        float stop = pathLength * (1 - progress);
        pathMeasure.getSegment(stop, pathLength, progressPath, true);
        canvas.drawPath(progressPath, borderPaint);

        // The text is drawn last so it sits above the fill and the border.
        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final float radius = cornerRadius;
        // The bounds are inset by the border width so the stroke, which is centred on the path,
        // stays inside the view.
        bounds.set(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);

        roundPath.reset();
        roundPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        pathMeasure.setPath(roundPath, true);
        pathLength = pathMeasure.getLength();
    }
}
