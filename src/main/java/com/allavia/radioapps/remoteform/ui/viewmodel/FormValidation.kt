/*
 * Named validation kinds, each mapped to a Validators check that is called with true as its second
 * argument; validate returns that check's result.
 */
package com.allavia.radioapps.remoteform.ui.viewmodel

import com.allavia.radioapps.utility.Validators

enum class FormValidation {
    email, website;

    val validator: (String) -> String? get() {
        return when (this) {
            email -> { value -> Validators.validateEmail(value, true) }
            website -> { value -> Validators.validateWebsite(value, true) }
        }
    }

    fun validate(value: String) : String? {
        return this.validator(value)
    }
}
