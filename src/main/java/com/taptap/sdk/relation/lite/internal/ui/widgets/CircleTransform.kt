/*
 * Crops a bitmap to its centered square and draws it as an anti-aliased circle onto a new bitmap,
 * recycling both the source and the crop, as Picasso expects of a transformation that returns a
 * new bitmap.
 */
package com.taptap.sdk.relation.lite.internal.ui.widgets

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation
import kotlin.ranges.coerceAtMost

class CircleTransform : Transformation {
  override fun transform(source: Bitmap): Bitmap {
    val size = source.width.coerceAtMost(source.height)

    // For a 300x200 source, size is 200 and the crop starts at x 50, y 0.
    val dstBmp = Bitmap.createBitmap(source, (source.width - size) / 2,
        (source.height - size) / 2, size, size)

    val output = Bitmap.createBitmap(size, size, source.config ?: Bitmap.Config.ARGB_8888)

    if (dstBmp != source) {
      source.recycle()
    }
    val canvas = Canvas(output)

    val paint = Paint()
    val shader = BitmapShader(dstBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    paint.shader = shader
    paint.isAntiAlias = true

    val r = size / 2f
    canvas.drawCircle(r, r, r, paint)

    dstBmp.recycle()

    return output
  }

  override fun key(): String {
    return "circle"
  }
}
