/*
 * Represents load state as loading, a success that carries data, or an error message.
 */
package com.taptap.sdk.profile.internal.ui

internal sealed class UiState<out T> {
  object Loading : UiState<Nothing>()

  data class Success<T>(val data: T) : UiState<T>()

  data class Error(val message: String) : UiState<Nothing>()
}
