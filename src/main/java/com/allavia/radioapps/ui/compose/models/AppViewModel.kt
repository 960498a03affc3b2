/*
 * Mirrors the shared radio service's state into read-only StateFlows for Compose screens, and
 * sends user edits and song requests back to that service. Each flow starts from the service's
 * current value. The init block registers a data-loaded callback that copies the refreshed station
 * fields into their flows and then runs the colour setup. setActive writes the service first and
 * then its flow.
 */
package com.allavia.radioapps.ui.compose.models

import androidx.lifecycle.ViewModel
import com.allavia.radioapps.MainActivity
import com.allavia.radioapps.R
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.model.StationInfo
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.service.RadioService
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.general.LocalApplication
import com.allavia.radioapps.ui.general.Messages
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AppViewModel: ViewModel()
{
    /**
     * Every read and write in this class goes through this one shared service instance.
     */
    private val service = RadioServiceManager.shared

    /**
     * Starts with the service's user details, which are always set.
     */
    private val _userDetails = MutableStateFlow(service.userDetails)
    val userDetails = _userDetails.asStateFlow()

    private val _substations = MutableStateFlow(service.subStations)
    val substations = _substations.asStateFlow()

    private val _showDialog = MutableStateFlow(Dialogs.none)
    val showDialog = _showDialog.asStateFlow()

    private val _isActive = MutableStateFlow(service.isActive)
    val isActive = _isActive.asStateFlow()

    private val _website = MutableStateFlow(service.website)
    val website = _website.asStateFlow()

    private val _twitterURL = MutableStateFlow(service.stationInfo?.twitterURL)
    val twitterURL = _twitterURL.asStateFlow()

    private val _sponsor = MutableStateFlow(service.sponsor)
    val sponsor = _sponsor.asStateFlow()

    private val _activeSubstation = MutableStateFlow(service.activeSubStation)
    val activeSubstation = _activeSubstation.asStateFlow()

    private val _stationInfo = MutableStateFlow(service.stationInfo)
    val stationInfo = _stationInfo.asStateFlow()

    /**
     * Stays false until the service invokes the data-loaded callback, and nothing here sets it
     * back to false.
     */
    private val _dataLoaded = MutableStateFlow(false)
    val dataLoaded = _dataLoaded.asStateFlow()

    /**
     * The callback refreshes substations, station info, sponsor, website, active flag and Twitter
     * URL. It does not touch userDetails or activeSubstation, which change only through the
     * setters below.
     */
    init {
        service.setDataLoaded {
            _dataLoaded.value = true

            _substations.value = service.subStations
            _stationInfo.value = service.stationInfo
            _sponsor.value = service.sponsor
            _website.value = service.website
            _isActive.value = service.isActive
            _twitterURL.value = service.stationInfo?.twitterURL

            // Runs after the flows are updated, so colours are set up once station data is
            // present.
            MainActivity.setupColors()
        }
    }

    /**
     * True from the moment sendRequest starts until the service reports ok or error.
     */
    private val _sendingRequest = MutableStateFlow(false)
    val sendingRequest = _sendingRequest.asStateFlow()

    /**
     * These computed getters read the service on every access instead of being flows, so Compose
     * is not notified when the values change.
     */
    val showContactTab: Boolean get() = service.showContactTab()

    val donationsURL: String? get() = service.donationURL

    fun setShowDialog(value: Dialogs) {
        _showDialog.value = value
    }

    /**
     * Compares against the service's active substation, not the flow. An active id of 3 and a
     * given id of 3 give true, and no active substation gives false.
     */
    fun isActive(substation: StationInfo): Boolean {
        val activeSubStation = service.activeSubStation
        return activeSubStation != null &&
                activeSubStation.substationId == substation.substationId
    }

    /**
     * The service is updated first so that isActive, which reads the service, agrees with the
     * flow.
     */
    fun setActive(substation: StationInfo) {
        service.activeSubStation = substation
        _activeSubstation.value = substation
    }

    val phoneNumber: String? get() = service.phoneNumber
    /**
     * The service takes artist, track, message in that order, unlike this method's parameters. The
     * ok path shows a localized message only when an application context is available. The error
     * path shows the service error's message.
     */
    fun sendRequest(message: String, artist: String, track: String) {
        _sendingRequest.value = true
        service.request(artist, track, message, object : RadioService.Callback {
            override fun ok() {
                _sendingRequest.value = false
                LocalApplication.context?.let {
                    Messages.showInfo(it.getString(R.string.request_sent_message))
                }
            }

            override fun error(error: BasicRadioService.ServiceError) {
                _sendingRequest.value = false
                Messages.showError(error.message)
            }
        })
    }

    /**
     * Each read takes the current value of userDetails, so it reflects the in-place edits made by
     * the setters below.
     */
    val userName: String
        get() = userDetails.value.userName

    val userNickname: String
        get() = userDetails.value.userNickname

    val userNumber: String
        get() = userDetails.value.userNumber


    /**
     * Mutates the details object held by the flow in place and hands that same object to the
     * service; the flow's value reference does not change.
     */
    fun setUserName(value: String) {
        userDetails.value.setUserName(value)
            service.userDetails = userDetails.value
    }
    fun setUserNickname(value: String) {
        userDetails.value.setUserNickname(value)
            service.userDetails = userDetails.value
    }
    fun setUserNumber(value: String) {
        userDetails.value.setUserNumber(value)
            service.userDetails = userDetails.value
    }
    /**
     * Only asks the service to refresh; this method updates no flow itself.
     */
    fun updateStation() {
        service.refresh()
    }

    /**
     * Values held by showDialog, which starts at none.
     */
    enum class Dialogs{
        none,
        privacy,
        feed
    }
}
