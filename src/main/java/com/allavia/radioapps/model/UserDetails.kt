/*
 * Keeps a user's number, name and nickname plus a device ID that is a fresh random UUID for each
 * instance. Each setter ignores null, stores the value and recomputes isEasterEggEnabled, so the
 * flag always follows the latest name and number.
 */
package com.allavia.radioapps.model

import java.util.UUID

class UserDetails {
    internal var userNumber: String = ""
    internal var userName: String = ""
    internal var userNickname: String = ""

    var isEasterEggEnabled = false
        private set

    var deviceId = UUID.randomUUID().toString()
        internal set

    /**
     * True only when both name and number are non-empty; the nickname is not checked.
     */
    fun isDefined(): Boolean {
        return userName.isNotEmpty() && userNumber.isNotEmpty()
    }

    // Null values are ignored
    fun getUserName(): String {
        return userName
    }

    fun setUserName(userName: String?) {
        if (userName == null) return
        this.userName = userName
        updateEasterEgg()
    }

    fun getUserNickname(): String {
        return userNickname
    }

    fun setUserNickname(userNickname: String?) {
        if (userNickname == null) return
        this.userNickname = userNickname
        updateEasterEgg()
    }

    fun getUserNumber(): String {
        return userNumber
    }

    fun setUserNumber(userNumber: String?) {
        if (userNumber == null) return
        this.userNumber = userNumber
        updateEasterEgg()
    }

    private fun updateEasterEgg() {
        isEasterEggEnabled = userName == "stationowner" && userNumber == "5t4t10n"
    }

}
