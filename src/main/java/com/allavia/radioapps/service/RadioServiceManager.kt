/*
 * Holds one shared RadioService. Call initialise before reading shared, or the read throws.
 */
package com.allavia.radioapps.service

object RadioServiceManager {

	lateinit var shared: RadioService
		private set

	fun initialise(service: RadioService) {
		shared = service
	}
}
