/*
 * Groups station appearance, links, user details and sub-station selection as properties alongside
 * refresh, request and message operations. Outcomes of requests and messages are reported through
 * Callback, whose error carries a BasicRadioService.ServiceError.
 */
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

	val isActive: Boolean
	fun hasMultiStation(): Boolean
	var userDetails: UserDetails
	/**
	 * Nullable, so callers must handle a missing station.
	 */
	val stationInfo: StationInfo?

	val backgroundColor: Int
	val foregroundColor: Int
	val barColor: Int
	val barIconColor: Int
	val configuredFromRemoteData: Boolean

	/**
	 * Returns the listener set through setDataLoaded, or null if there is none.
	 */
	fun getDataLoaded(): (() -> Unit)?
	val podcastURL: String?
	val donationURL: String?
	val website: String?
	val phoneNumber: String?
	val about: String?
	val sponsor: StationData.Sponsor?
	fun showContactTab(): Boolean

	val subStations: List<StationInfo>
	/**
	 * Mutable and nullable, so no sub-station may be selected.
	 */
	var activeSubStation: StationInfo?

	fun setDataLoaded(listener: () -> Unit)

	fun refresh()

	/**
	 * Success or failure is reported through the callback, not a return value.
	 */
	fun request(artist: String, track: String, message: String, callback: Callback)
	fun message(message: String, callback: Callback)
	fun applySecret(secret: String): String

	interface Callback {
		fun ok()
		fun error(error: BasicRadioService.ServiceError)
	}

	/**
	 * Like Callback, but success delivers a value of type T.
	 */
	interface ObjectCallback<T> {
		fun ok(info: T)
		fun error(error: BasicRadioService.ServiceError)
	}
}
