/*
 * Turns a loaded emoji drawable into a text span sized to the input field's text and splices it
 * into the dialog's input at the cursor. The caller supplies a fresh builder for each emoji, so
 * each callback appends only that emoji's identifier before inserting. Failed loads return false
 * and insert nothing.
 */
package com.taptap.sdk.relation.internal.ui.input

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.taptap.sdk.relation.internal.extensions.createEmojiSpan
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.Emoji

internal class EmojiImageListener(
    private val dialog: InputDialog,
    private val builder: SpannableStringBuilder,
    private val emoji: Emoji,
) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        // Insert the loaded emoji as a span at the cursor on the main thread
        runOnMain {
            // Width and height both come from the input's text size in pixels, truncated, so a
            // 42.5 px font gives a 42×42 span.
            val span = createEmojiSpan(
                resource,
                dialog.binding.inputDialogText.textSize.toInt(),
                dialog.binding.inputDialogText.textSize.toInt()
            )
            builder.append(
                emoji.identifier,
                span,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // Inserting at selectionEnd puts the emoji after any selected text instead of
            // replacing it.
            dialog.binding.inputDialogText.text.insert(
                dialog.binding.inputDialogText.selectionEnd,
                builder,
            )
        }
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean,
    ): Boolean {
        return false
    }
}
