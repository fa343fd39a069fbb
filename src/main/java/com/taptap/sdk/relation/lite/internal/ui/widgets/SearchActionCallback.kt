/*
 * SearchWidget calls these hooks on search events; every method defaults to doing nothing.
 */
package com.taptap.sdk.relation.lite.internal.ui.widgets

import android.widget.EditText

interface SearchActionCallback {

  fun onKeywordChange(keyword: String) {}

  fun onStartSearching() {}

  fun onCancelSearch(edit: EditText) {}

  fun onClearInput() {}
}
