/*
 * Exposes the player's play state and track data as LiveData for the listen screen. Once the
 * player service is available, it swaps in that service's own LiveData.
 */
package com.allavia.radioapps.ui.compose.models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.allavia.radioapps.media.ExoPlayerService
import com.allavia.radioapps.media.PlayerStatus
import com.allavia.radioapps.media.TrackData

class ListenViewModel (
    serviceData: LiveData<ExoPlayerService?>,
    owner: LifecycleOwner
) : ViewModel() {
    /**
     * These are placeholders until a service arrives; nothing writes to them, so their value stays
     * null.
     */
    private val _playState = MutableLiveData<PlayerStatus?>()
    var playState: LiveData<out PlayerStatus?> = _playState
    private val _trackState = MutableLiveData<TrackData?>()
    var trackState: LiveData<out TrackData?> = _trackState

    init {
        // Reassigns the public properties instead of forwarding values, so an observer attached
        // earlier stays on the placeholder. A null service leaves the last assignment in place.
        serviceData.observe(owner) {
            if (it != null){
                playState = it.playerStatusLiveData
                trackState = it.trackLiveData
            }
        }
    }
}
