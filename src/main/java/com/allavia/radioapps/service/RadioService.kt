package com.allavia.radioapps.service

import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.model.StationInfo
import com.allavia.radioapps.model.UserDetails

/**
 * The contract for accessing radio station data.
 *
 * Each implementation should provide the appropriate means and configuration to obtain the data.
 */
interface RadioService {

	fun isActive(): Boolean
	fun hasMultiStation(): Boolean
	fun getUserDetails(): UserDetails
	fun getStationInfo(): StationInfo

	fun getBackgroundColor(): Int
	fun getForegroundColor(): Int
	fun getBarColor(): Int
	fun getBarIconColor(): Int
	fun getConfiguredFromRemoteData(): Boolean

	/**
	 * Nullable because no listener may have been set through setDataLoaded.
	 */
	fun getDataLoaded(): (() -> Unit)?
	fun getPodcastURL(): String?
	fun getDonationURL(): String?
	fun getWebsite(): String?
	fun getPhoneNumber(): String?
	fun getAbout(): String?
	fun getSponsor(): StationData.Sponsor?
	fun showContactTab(): Boolean

	fun setUserDetails(user: UserDetails)
	fun getSubStations(): List<StationInfo>
	fun setActiveSubStation(info: StationInfo)
	fun getActiveSubStation(): StationInfo

	fun setDataLoaded(listener: () -> Unit)

	fun refresh()

	/**
	 * The outcome arrives through the callback, as either ok or error.
	 */
	fun request(artist: String, track: String, message: String, callback: Callback)
	fun message(message: String, callback: Callback)
	fun applySecret(secret: String): String

	interface Callback {
		fun ok()
		fun error(error: BasicRadioService.ServiceError)
	}

	/**
	 * Like Callback, but a successful call also passes back a value of type T.
	 */
	interface ObjectCallback<T> {
		fun ok(info: T)
		fun error(error: BasicRadioService.ServiceError)
	}
}
