/*
 * The actions a tap on a chat message may take besides the TapTap openers: opening a link, the
 * card of a user from another game, and the dialog that shows an emoji from another player.
 */
package com.taptap.sdk.relation.internal.ui.message

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.model.MessageItem

/** Opens the link in the app that handles it; without one, only a toast is shown. */
internal fun Context.openUri(uri: String) {
    runCatching {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.onFailure {
        showToast("跳转失败，请检查链接")
    }
}

/** Opens the card of the user a message carries. */
internal fun MessageListAdapter.showUserDialog(item: MessageItem) {
    TapRelationInternal.showUserCard(item.user.sdkUserId)
}

/** Shows the emoji a message carries: its name and its text code. */
internal fun MessageListAdapter.showEmojiDialog(item: MessageItem) {
    showMessageDialog(item.emoji.name, item.emoji.identifier)
}

private fun MessageListAdapter.showMessageDialog(title: String, message: String) {
    val context = bindingRecyclerView?.context ?: return
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
