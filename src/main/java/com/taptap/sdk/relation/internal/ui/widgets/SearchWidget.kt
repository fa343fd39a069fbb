/*
 * A search bar that combines an EditText, a clear icon and an optional cancel text, and acts as
 * its own TextWatcher. After every edit it passes the keyword to the callback and switches between
 * the empty state, which shows the search icon and hides clear, and the typing state, which shows
 * clear and removes the icon. Focus changes also swap the leading icon and can show the cancel
 * view. Icon and field sizes depend on orientation, and the views are looked up lazily from the
 * layout inflated in init.
 */
package com.taptap.sdk.relation.internal.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R

class SearchWidget @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : FrameLayout(context, attrs),
  TextWatcher {

  /**
   * The first access happens after View.inflate in init, so the lookup finds the inflated child.
   */
  private val searchEdit: EditText by lazy {
    requireViewById(R.id.search_edit)
  }

  private val clearIcon: ImageView by lazy {
    requireViewById(R.id.search_edit_clear_icon)
  }

  private val cancelIcon: TextView by lazy { requireViewById(R.id.search_cancel) }

  private var actionCallback: SearchActionCallback? = null
  /**
   * Bounds are set by hand because setCompoundDrawables draws using the drawable's own bounds, not
   * its intrinsic size.
   */
  private val searchIconDrawable: Drawable?
  private val clearIconDrawable: Drawable?
  private var hasFocus: Boolean = false
  private var enableCancel: Boolean = false

  init {
    // Landscape uses smaller icons: 12 and 16 dp, against 16 and 24 dp in portrait.
    searchIconDrawable = AppCompatResources.getDrawable(context, R.drawable.messenger_search_icon)?.apply {
      if (isLandscape()) {
        setBounds(0, 0, 12f.toPx(), 12f.toPx())
      } else {
        setBounds(0, 0, 16f.toPx(), 16f.toPx())
      }
    }
    clearIconDrawable = AppCompatResources.getDrawable(context, R.drawable.messenger_edit_close_icon)?.apply {
      if (isLandscape()) {
        setBounds(0, 0, 16f.toPx(), 16f.toPx())
      } else {
        setBounds(0, 0, 24f.toPx(), 24f.toPx())
      }
    }
    // This must run before the lines below, which touch the lazy views.
    View.inflate(context, R.layout.layout_widget_search, this)
    searchEdit.addTextChangedListener(this)
    clearIcon.background = clearIconDrawable
    clearIcon.setOnClickListener {
      // Clearing text first fires afterTextChanged, which sends onKeywordChange with an empty
      // string, and only then sends onClearInput to the callback.
      searchEdit.text.clear()
      actionCallback?.onClearInput()
    }
    // Sets up the empty state; this is the private helper, not the callback, which is still null
    // here.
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
    // Losing focus puts the search icon back even if text is still in the field.
    searchEdit.setOnFocusChangeListener { _, hasFocus ->
      this@SearchWidget.hasFocus = hasFocus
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

  private fun onClearInput() {
    clearIcon.gone()
    searchEdit.setCompoundDrawables(searchIconDrawable, null, null, null)
  }

  private fun onSearching() {
    clearIcon.visible()
    searchEdit.setCompoundDrawables(null, null, null, null)
  }

  override fun afterTextChanged(editable: Editable?) {
    // A null Editable is treated as empty text, which selects the empty state.
    val text = editable?.toString() ?: ""
    actionCallback?.onKeywordChange(text)
    if (text.isEmpty()) {
      onClearInput()
    } else {
      onSearching()
    }
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

  fun clear() {
    searchEdit.text.clear()
    onClearInput()
  }

  /**
   * A focused but empty field also counts as searching.
   */
  fun isSearching() = searchEdit.text.isNotEmpty() || hasFocus

  /**
   * The text is cleared first, so onKeywordChange with an empty string reaches the callback before
   * onCancelSearch.
   */
  fun reset() {
    searchEdit.text.clear()
    searchEdit.clearFocus()

    cancelIcon.gone()
    onClearInput()
    actionCallback?.onCancelSearch(searchEdit)
  }

  fun setActionCallback(callback: SearchActionCallback) {
    this.actionCallback = callback
  }

  fun setEditBackground(resId: Int) {
    searchEdit.setBackgroundResource(resId)
  }

  /**
   * Enabling attaches a click listener that calls reset; disabling only stops the cancel view from
   * appearing on later focus gains.
   */
  fun setEnableCancel(enableCancel: Boolean) {
    this.enableCancel = enableCancel
    if (enableCancel) {
      cancelIcon.setOnClickListener {
        reset()
      }
    }
  }
}
