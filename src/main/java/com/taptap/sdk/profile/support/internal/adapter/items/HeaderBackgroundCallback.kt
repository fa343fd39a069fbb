/*
 * Receives the header background from Picasso and puts the placeholder, the error drawable or the
 * loaded bitmap on the RoundedImageView. After a bitmap, it adds a gradient overlay tinted with
 * the state's average colour.
 */
package com.taptap.sdk.profile.support.internal.adapter.items

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.taptap.sdk.common.utils.ColorUtils
import com.taptap.sdk.common.utils.addGradientOverlay
import com.taptap.sdk.components.support.widgets.RoundedImageView

/**
 * 背景图片加载回调
 */
internal class HeaderBackgroundCallback(
    private val backgroundImage: RoundedImageView,
    private val headerItem: HeaderItem
) : Target {
    override fun onBitmapLoaded(
        bitmap: Bitmap?,
        from: Picasso.LoadedFrom?
    ) {
        backgroundImage.setImageBitmap(bitmap)
        // The overlay is posted to the view's queue so it runs after the bitmap is set. An empty
        // colour string skips it, and a parse or overlay exception is only logged, leaving the
        // plain bitmap; for example "0xFF3366" is parsed as "FF3366" after removePrefix.
        backgroundImage.post {
            if (headerItem.state.backgroundImageColor.isNotEmpty()) {
                try {
                    val color = ColorUtils.parseColor(headerItem.state.backgroundImageColor.removePrefix("0x"))
                    backgroundImage.addGradientOverlay(color)
                } catch (e: Exception) {
                    Log.e("UserProfileItem", "添加渐变蒙层失败: ${e.message}")
                }
            }
        }
    }

    override fun onBitmapFailed(errorDrawable: Drawable?) {
        backgroundImage.setImageDrawable(errorDrawable)
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        backgroundImage.setImageDrawable(placeHolderDrawable)
    }
}
