/*
 * Search-widget events with empty default bodies, so implementers override only what they need.
 */
package com.taptap.sdk.relation.internal.ui.widgets

import android.widget.EditText

interface SearchActionCallback {

  fun onKeywordChange(keyword: String) {}

  fun onStartSearching() {}

  fun onClearInput() {}

  fun onCancelSearch(edit: EditText) {}
}
