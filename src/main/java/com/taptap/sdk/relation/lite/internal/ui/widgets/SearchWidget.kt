/*
 * Wraps a search EditText with a leading search icon, a clear button and an optional cancel
 * button, and forwards typing, focus, clearing and cancelling to a single SearchActionCallback.
 * Text changes drive the icons: empty text shows the search icon and hides the clear button, and
 * non-empty text does the reverse. Focus removes the search icon and, if cancel is enabled, shows
 * the cancel button, whose reset returns everything to idle.
 */
package com.taptap.sdk.relation.lite.internal.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.lite.R

class SearchWidget @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null)
  : FrameLayout(context, attributeSet), TextWatcher {

  private val searchEdit by lazy { requireViewById<EditText>(R.id.search_edit) }

  private val clearIcon by lazy { requireViewById<ImageView>(R.id.search_edit_clear_icon) }

  private val cancelIcon by lazy { requireViewById<TextView>(R.id.search_cancel) }

  private val searchIconDrawable: Drawable?

  private val clearIconDrawable: Drawable?

  private var actionCallback: SearchActionCallback? = null

  private var hasFocus = false

  private var enableCancel = false

  init {
    // Bounds are set by hand because setCompoundDrawables draws a drawable at the bounds it
    // already has; without them the icon would have zero size.
    searchIconDrawable = context.resources.getDrawable(R.drawable.messenger_search_icon)?.apply {
      if (isLandscape()) {
        setBounds(0, 0, 12f.toPx(), 12f.toPx())
      } else {
        setBounds(0, 0, 16f.toPx(), 16f.toPx())
      }
    }
    clearIconDrawable = context.resources.getDrawable(R.drawable.messenger_edit_close_icon)?.apply {
      if (isLandscape()) {
        setBounds(0, 0, 16f.toPx(), 16f.toPx())
      } else {
        setBounds(0, 0, 24f.toPx(), 24f.toPx())
      }
    }
    inflate(context, R.layout.relation_lite_layout_widget_search, this)

    searchEdit.addTextChangedListener(this)
    clearIcon.background = clearIconDrawable
    clearIcon.setOnClickListener {
      // Clearing the text first fires afterTextChanged, so the callback sees onKeywordChange with
      // an empty keyword before onClearInput.
      searchEdit.text.clear()
      actionCallback?.onClearInput()
    }
    // Puts the widget in its idle look before any text arrives: clear button hidden, search icon
    // shown.
    onClearInput()

    if (isLandscape()) {
      searchEdit.textSize = 10f
      searchEdit.setBackgroundResource(R.drawable.bg_input_edit_white_landscape)
      searchEdit.height = 20f.toPx()
    } else {
      searchEdit.textSize = 14f
      searchEdit.setBackgroundResource(R.drawable.bg_input_edit_gray_portrait)
      searchEdit.height = 32f.toPx()
    }
    searchEdit.setOnFocusChangeListener { _, hasFocus ->
      this.hasFocus = hasFocus
      if (hasFocus) {
        actionCallback?.onStartSearching()
        searchEdit.setCompoundDrawables(null, null, null, null)
        if (enableCancel) {
          cancelIcon.visible()
        }
      } else {
        searchEdit.setCompoundDrawables(searchIconDrawable, null, null, null)
      }
    }
  }

  fun setActionCallback(callback: SearchActionCallback) {
    actionCallback = callback
  }

  private fun onClearInput() {
    clearIcon.gone()
    searchEdit.setCompoundDrawables(searchIconDrawable, null, null, null)
  }

  private fun onSearching() {
    clearIcon.visible()
    searchEdit.setCompoundDrawables(null, null, null, null)
  }

  override fun afterTextChanged(editable: Editable?) {
    val keyword = editable?.toString() ?: ""
    actionCallback?.onKeywordChange(keyword)

    if (keyword.isEmpty()) {
      onClearInput()
    } else {
      onSearching()
    }
  }

  fun setEnableCancel(isEnable: Boolean) {
    enableCancel = isEnable
    // The listener is attached only when enabling. Disabling later keeps the listener, but the
    // cancel button is no longer shown on focus.
    if (isEnable) {
      cancelIcon.setOnClickListener { reset() }
    }
  }

  fun isSearching(): Boolean {
    // True while text remains or the field holds focus, so an empty focused field still counts as
    // searching.
    return searchEdit.text.isNotEmpty() || hasFocus
  }

  fun setEditBackground(res: Int) {
    searchEdit.setBackgroundResource(res)
  }

  fun clear() {
    searchEdit.text.clear()
    onClearInput()
  }

  /**
   * Clearing the text sends an empty keyword first. If the field had focus, clearFocus then runs
   * the focus listener, which restores the search icon. onCancelSearch comes last, when the field
   * is already idle.
   */
  fun reset() {
    searchEdit.text.clear()
    searchEdit.clearFocus()
    cancelIcon.gone()
    onClearInput()
    actionCallback?.onCancelSearch(searchEdit)
  }

  override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

  override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
}
