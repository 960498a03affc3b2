/*
 * Describes one snackbar's text, critical flag and optional suspend action for its button.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SnackbarViewModel : ViewModel() {
    var snackbarState: SnackbarHostState = SnackbarHostState()
    var snackbarInfo: SnackbarInfo by mutableStateOf(SnackbarInfo())
    private var _onSnackbarVisible = MutableLiveData(false)
    var onSnackbarVisible: LiveData<Boolean> = _onSnackbarVisible

    fun displaySnackbar(sbInfo: SnackbarInfo) {
        // Uses the Main dispatcher because LiveData.value must be set on the main thread.
        viewModelScope.launch(Dispatchers.Main) {

            snackbarInfo = sbInfo
            _onSnackbarVisible.value = true
        }
    }

    fun onSnackbarActionButtonClick() {
        _onSnackbarVisible.value = false
        // Read before the delay, so a snackbar displayed in the meantime does not change which
        // callback runs.
        val actionCallback = snackbarInfo.actionCallback
        viewModelScope.launch {
            // Short pause after hiding the snackbar before running its action
            delay(200)
            actionCallback?.invoke()
        }
    }

    fun hideSnackbar() {
        _onSnackbarVisible.value = false
    }
}
