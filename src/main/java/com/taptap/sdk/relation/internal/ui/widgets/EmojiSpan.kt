/*
 * A DynamicDrawableSpan that draws a drawable of fixed size inline with text, with its bounds set
 * once at construction. draw() either centres it on the font's ascent-to-descent band or seats its
 * bottom at the descent line, and falls back to resting on the baseline if that would spill past
 * the line bottom.
 */
package com.taptap.sdk.relation.internal.ui.widgets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan

class EmojiSpan(
    width: Int,
    height: Int,
    private val drawable: Drawable,
    private val verticalAlignment: Int = ALIGN_BOTTOM
) : DynamicDrawableSpan(verticalAlignment) {
    /**
     * Recomputed on every bottom-aligned draw, so it never carries a value between calls.
     */
    private var translationY = 0

    init {
        // The span draws this drawable at these bounds, so the size passed here is the size drawn.
        drawable.setBounds(0, 0, width, height)
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val drawable = drawable
        // Each branch translates the canvas, and the matching restore keeps that shift from
        // affecting anything drawn later.
        canvas.save()
        if (verticalAlignment == ALIGN_CENTER) {
            val fontMetricsInt = paint.fontMetricsInt
            // Example: y=100, ascent=-30, descent=10, height=20 gives 100-30+(40-20)/2=80, so the
            // drawable fills 80..100 inside the 70..110 text band.
            val transY =
                y + fontMetricsInt.ascent + (fontMetricsInt.descent - fontMetricsInt.ascent - drawable.bounds.height()) / 2
            canvas.translate(x, transY.toFloat())
            drawable.draw(canvas)
        } else {
            // Example: y=100, descent=10, height=20 gives 90, so the bottom sits at 110. If bottom
            // is 105, the check below moves it to 80, which rests it on the baseline.
            translationY = y - drawable.bounds.height() + paint.fontMetricsInt.descent
            if (drawable.bounds.height() + translationY > bottom) {
                translationY = y - drawable.bounds.height()
            }
            canvas.translate(x, translationY.toFloat())
            drawable.draw(canvas)
        }
        canvas.restore()
    }

    override fun getDrawable(): Drawable {
        return drawable
    }
}
