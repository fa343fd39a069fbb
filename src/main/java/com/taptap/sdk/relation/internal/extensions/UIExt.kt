/*
 * Turns chat data into display parameters and styled text. getImageParams picks a scale type,
 * width and height for an image from its aspect ratio, the screen width and the orientation.
 * parseEmoji splits a message into plain runs and bracketed tokens with parseFromText, appends the
 * plain runs at once, and resolves each token through findEmojiByIdentifier. It then loads the
 * emoji image with Glide and sets an EmojiSpan over the token text in the same shared builder
 * once the image is ready.
 */
package com.taptap.sdk.relation.internal.extensions

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.taptap.sdk.common.model.Image
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.utils.getScreenWidth
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.Emoji
import com.taptap.sdk.relation.internal.ui.widgets.EmojiSpan
import kotlinx.coroutines.runBlocking

/**
 * Returns the scale type, width and height in pixels; inside with, this is the screen width in
 * pixels.
 */
internal fun Image.getImageParams(): Triple<ImageView.ScaleType, Float, Float> =
    with(getScreenWidth(TapTapKit.context)) {
        // Computed before the -1 check, so an image of unknown size still yields a ratio; width 0
        // and height 0 give NaN, and height 0 with a positive width gives Infinity.
        val ratio = (width * 1f) / height
        // Unknown dimensions get a fixed 208dp (landscape) or 256dp (portrait) width, with an
        // equal height.
        if (width == -1 || height == -1) {
            val wh = if (isLandscape()) 208f.toPx().toFloat() else 256f.toPx().toFloat()
            Triple(ImageView.ScaleType.FIT_XY, wh, wh)
        } else if (ratio in 1f..1.7777778f) {
            val w =
                if (isLandscape()) 104f.toPx().toFloat() else ((this - 104f.toPx()) / 2f)
            Triple(
                ImageView.ScaleType.FIT_XY, w, w / ratio
            )
        } else if (ratio in 0.4f..1f) {
            val h = if (isLandscape()) {
                140f.toPx().toFloat()
            } else {
                ((this - 104f.toPx()) / 3f) * 2
            }
            Triple(
                ImageView.ScaleType.FIT_XY, ratio * h, h
            )
        } else if (ratio > 1.7777778f) {
            val w =
                if (isLandscape()) 104f.toPx().toFloat() else ((this - 104f.toPx()) / 2f)
            val h = if (isLandscape()) {
                62f.toPx().toFloat()
            } else {
                ((this - 104f.toPx()) / 2f * 9 / 16)
            }
            Triple(
                ImageView.ScaleType.CENTER_CROP, w, h
            )
        } else if (ratio < 0.4f) {
            val w = if (isLandscape()) 56f.toPx().toFloat() else ((this - 104f.toPx()) / 3f * 2) / 2.5f
            val h = if (isLandscape()) {
                140f.toPx().toFloat()
            } else {
                ((this - 104f.toPx()) / 3f) * 2
            }
            Triple(
                ImageView.ScaleType.CENTER_CROP, w, h
            )
        } else {
            val wh = if (isLandscape()) 208f.toPx().toFloat() else 256f.toPx().toFloat()
            Triple(ImageView.ScaleType.FIT_XY, wh, wh * ratio)
        }
    }

internal fun createEmojiSpan(drawable: Drawable, width: Int, height: Int): EmojiSpan =
    EmojiSpan(width, height, drawable)

/**
 * Prefers the animated URL when it is non-empty.
 */
fun Image.getUrl(): String {
    return gifUrl.takeIf { it.isNotEmpty() } ?: url
}

/**
 * [ADD][{emoji-1}21][{emoji-2}11][TapTap about][{emoji-3}14]
 */
internal fun parseEmoji(textView: TextView, messageText: String) {
    // The block starts no child coroutines, so it returns right after the loop; emoji images
    // finish loading afterwards.
    runBlocking {
        val templates = parseFromText(messageText)

        val builder = SpannableStringBuilder()
        templates.forEach {
            when (it.first) {
                TextType.TEXT -> {
                    builder.append(it.second)
                }

                TextType.EMOTION -> {
                    val s = it.second as String
                    val emoji = findEmojiByIdentifier(s)
                    val spanStart = builder.length
                    builder.append(s)
                    val spanEnd = builder.length

                    // submit() only queues the load, so the token text is appended now and the
                    // span is set over it once the image is ready.
                    Glide.with(TapTapKit.context)
                        .load(emoji.image.url)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean,
                            ): Boolean {
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean,
                            ): Boolean {
                                // Returning false lets Glide go on with its normal resource
                                // handling after the span is added.
                                return false.also {
                                    runOnMain {
                                        // Covers the token text with a square span sized to the
                                        // TextView's text size.
                                        builder.setSpan(
                                            createEmojiSpan(
                                                resource,
                                                textView.textSize.toInt(),
                                                textView.textSize.toInt()
                                            ),
                                            spanStart,
                                            spanEnd,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                        )

                                        // Reassigns the shared builder so the TextView shows the
                                        // newly added span.
                                        textView.text = builder

                                        textView.requestLayout()
                                    }
                                }
                            }
                        })
                        .submit()
                }
            }
        }

        // Shows the plain text right away; emoji spans are added as their loads complete.
        textView.text = builder
    }
}

/** A run of message text: plain text, or an emoji token such as "[smile]". */
private enum class TextType { TEXT, EMOTION }

private typealias TextTemplate = Pair<TextType, String>

private fun parseFromText(text: String): MutableList<TextTemplate> {
    // The lazy match ends each token at the first closing bracket; an unclosed "[" stays plain
    // text.
    val matched = Regex("\\[.*?]").findAll(text)
    val templates = mutableListOf<TextTemplate>()
    var start = 0
    matched.forEach { match ->
        val content = text.substring(start, match.range.first)

        if (content.isNotEmpty()) {
            templates.add(TextType.TEXT to content)
        }

        // For example, "hi[a]yo" gives TEXT "hi", EMOTION "[a]" and TEXT "yo".
        templates.add(TextType.EMOTION to match.value)

        // Moves past the closing bracket so the next plain run starts after the token.
        start = match.range.last + 1
    }

    // Keeps any text after the last token.
    if (start < text.length) {
        templates.add(TextType.TEXT to text.substring(start))
    }

    return templates
}

/**
 * Returns the first item, across all groups in order, whose identifier equals the token, brackets
 * included; with no match it returns a default Emoji().
 */
private fun findEmojiByIdentifier(identifier: String): Emoji {
    val emojiGroup = MessengerDataStore.emojiGroup
    val emojiList = emojiGroup.list
    var result = Emoji()
    emojiList.forEach {
        val found = it.items.find { emoji ->
            emoji.identifier == identifier
        }
        if (found != null) {
            return found
        }
        result = Emoji()
    }

    return result
}
