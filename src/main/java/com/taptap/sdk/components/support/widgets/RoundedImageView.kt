/*
 * An ImageView drawn inside a rounded rectangle. The corner type picks the rounded corners: all of
 * them, the top two or the bottom two; any other value leaves the corners square.
 */
package com.taptap.sdk.components.support.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * onDraw picks eight corner radii from cornerType, builds a rounded-rectangle path over the view's
 * full size, and clips the canvas to that path while ImageView draws. setCornerType stores the
 * type and invalidates to force that redraw.
 */
class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * 12 dp in pixels, fixed at construction: at density 2.0 it is 24f.
     */
    private val radius = 12f * resources.displayMetrics.density
    private val path = Path()
    private val bounds = RectF()
    /**
     * Starts as CORNER_NONE, so a new view draws square corners until setCornerType is called.
     */
    private var cornerType = CORNER_NONE

    fun setCornerType(cornerType: Int) {
        this.cornerType = cornerType
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radii = when (cornerType) {
            // The radii come as x/y pairs clockwise from top-left, so the first four values shape
            // the top corners and the last four the bottom ones.
            CORNER_ALL -> floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            CORNER_TOP -> floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            CORNER_BOTTOM -> floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
            else -> null
        }
        // Square corners skip the path and the clip.
        if (radii == null) {
            super.onDraw(canvas)
            return
        }
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(bounds, radii, Path.Direction.CW)
        // Saving the canvas before clipping limits the clip to this draw, so the canvas returns to
        // its earlier state afterward.
        val saved = canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restoreToCount(saved)
    }

    companion object {
        const val CORNER_NONE = 0
        const val CORNER_ALL = 1
        const val CORNER_TOP = 2
        const val CORNER_BOTTOM = 3
    }
}
