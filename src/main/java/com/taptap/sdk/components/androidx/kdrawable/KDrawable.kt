/*
 * Small builders for drawables made in code: a solid shape, and layers stacked in order.
 */
package com.taptap.sdk.components.androidx.kdrawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable

internal class ShapeDrawableBuilder {
    private val drawable = GradientDrawable()

    fun setSolidColor(color: Int) = apply { drawable.setColor(color) }

    fun build(): Drawable = drawable
}

internal fun shapeDrawable(block: ShapeDrawableBuilder.() -> Unit): Drawable =
    ShapeDrawableBuilder().apply(block).build()

internal fun layerDrawable(vararg layers: Drawable): LayerDrawable = LayerDrawable(layers)
