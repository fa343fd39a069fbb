/*
 * Told the soft keyboard's changes in the messenger; each page overrides what it needs.
 */
package com.taptap.sdk.relation.internal

interface KeyboardChangeCallback {
    fun onKeyboardHeightChanged(previous: Int, height: Int) {}

    fun onKeyboardShow() {}

    fun onKeyboardHidden() {}
}
