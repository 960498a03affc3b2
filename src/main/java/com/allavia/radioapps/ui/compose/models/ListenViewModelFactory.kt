/*
 * Builds ListenViewModel with the service LiveData and lifecycle owner it needs, which a
 * no-argument factory cannot supply.
 */
package com.allavia.radioapps.ui.compose.models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.allavia.radioapps.media.ExoPlayerService

class ListenViewModelFactory(
    private val serviceData: LiveData<ExoPlayerService?>,
    private val owner: LifecycleOwner
) : ViewModelProvider.Factory {

    /**
     * Ignores modelClass and always returns a ListenViewModel, so the unchecked cast holds only
     * when that class is requested.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ListenViewModel(serviceData, owner) as T
    }
}
