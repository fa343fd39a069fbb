/*
 * Makes the profile card's view model on the profile API.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel
import com.taptap.sdk.profile.internal.network.api.provideApiService
import com.taptap.sdk.profile.internal.repo.UserProfileRepository

/**
 * Whatever class is requested, create builds a UserProfileViewModel on a new repository and API
 * service, so this factory only serves that view model.
 */
internal class UserProfileFactory : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked because the object returned does not depend on modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        UserProfileViewModel(UserProfileRepository(provideApiService())) as T
}
