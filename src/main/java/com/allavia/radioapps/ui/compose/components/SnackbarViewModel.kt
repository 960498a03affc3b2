package com.allavia.radioapps.ui.compose.components

import androidx.compose.material.SnackbarHostState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SnackbarViewModel : ViewModel() {
    var snackbarState: SnackbarHostState = SnackbarHostState()
    var snackbarInfo: SnackbarInfo = SnackbarInfo()
    private var _onSnackbarVisible = MutableLiveData(false)
    var onSnackbarVisible: LiveData<Boolean> = _onSnackbarVisible

    fun displaySnackbar(sbInfo: SnackbarInfo) {
        viewModelScope.launch(Dispatchers.Main) {

            // The info is set before visibility turns true, so observers of onSnackbarVisible read
            // the new content.
            snackbarInfo = sbInfo
            _onSnackbarVisible.value = true
        }
    }

    fun onSnackbarActionButtonClick() {
        _onSnackbarVisible.value = false
        viewModelScope.launch {
            // Short pause after hiding the snackbar before running its action
            delay(200)
            // snackbarInfo is read after the delay, so a snackbar displayed in the meantime
            // supplies the callback that runs.
            snackbarInfo.actionCallback?.invoke()
        }
    }

    fun hideSnackbar() {
        _onSnackbarVisible.value = false
    }
}
