/*
 * Soft keyboard events that the relation-lite activities send through TapRelationLiteInternal to
 * the registered screens; each has an empty default, so a screen overrides only what it uses.
 */
package com.taptap.sdk.relation.lite.internal

internal interface KeyboardChangeCallback {
    fun onKeyboardHeightChanged(height: Int, rate: Int) {}

    fun onKeyboardShow() {}

    fun onKeyboardHidden() {}
}
