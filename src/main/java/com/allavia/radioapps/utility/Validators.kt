package com.allavia.radioapps.utility

import android.util.Patterns

/**
 * Each check returns null for a valid value, otherwise the error text to show.
 */
object Validators {

    fun validateEmail(value: String, allowEmpty: Boolean): String? =
        if (value.isEmpty() && allowEmpty || Patterns.EMAIL_ADDRESS.matcher(value).matches()) null
        else "Please enter a valid email address."

    fun validateWebsite(value: String, allowEmpty: Boolean): String? =
        if (value.isEmpty() && allowEmpty || Patterns.WEB_URL.matcher(value).matches()) null
        else "Please enter a valid website address."
}
