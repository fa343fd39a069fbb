/*
 * Told when the notification banner has finished its exit animation, so the next one can show.
 */
package com.taptap.sdk.relation.internal.ui.widgets.notification

interface ToastCallback {
    fun onAnimEnd()
}
