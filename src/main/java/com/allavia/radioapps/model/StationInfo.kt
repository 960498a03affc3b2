/*
 * Holds one stream entry of a station, filled from JSON; the internal setters leave it read-only
 * outside the module.
 */
package com.allavia.radioapps.model

class StationInfo {
    var substationId: Int = 0
        internal set
    var streamURL: String? = null
        internal set
    var stationName: String? = null
        internal set
    var twitterURL: String? = null
        internal set
    var facebookPage: String? = null
        internal set
    var email: String? = null
        internal set
}
