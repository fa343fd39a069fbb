/*
 * Opens the TapTap pages that a tap on a chat message leads to, through the relation links that
 * TapRelationInternal holds, and shows the snackbar tips of the chat transcript.
 */
package com.taptap.sdk.relation.internal.ui.message

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.extensions.goTapTap

internal object TapRelational {

    /** Opens TapTap's add-friend page for a player of the given client. */
    fun openByClientId(clientId: String?) {
        goTapTap(targetUri = TapRelationInternal.goTapAddFriendUri.withQuery("client_id", clientId))
    }

    /** Opens the TapTap relation page of the user with the given TapTap user id. */
    fun openByTapUserId(id: String) {
        goTapTap(targetUri = TapRelationInternal.goTapUri.withQuery("user_id", id))
    }

    /** Opens the forum (group) with the given id in TapTap. */
    fun openForum(id: Long) {
        goTapTap(targetUri = "taptap://taptap.cn/group?group_id=$id")
    }

    /** Shows the text in a snackbar on the activity's content view, or as a toast without one. */
    fun showSnackbar(context: Context, text: String, duration: Int) {
        var base: Context? = context
        while (base is ContextWrapper && base !is Activity) base = base.baseContext
        val view = (base as? Activity)?.findViewById<View>(android.R.id.content)
        if (view != null) Snackbar.make(view, text, duration).show() else showToast(text)
    }

    private fun String.withQuery(key: String, value: String?): String =
        if (isEmpty() || value.isNullOrEmpty()) this
        else Uri.parse(this).buildUpon().appendQueryParameter(key, value).build().toString()
}
