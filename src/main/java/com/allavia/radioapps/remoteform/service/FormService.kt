/*
 * Contract for sending a form's answers, keyed by item id, and reporting success.
 */
package com.allavia.radioapps.remoteform.service

import com.allavia.radioapps.remoteform.model.GoogleForm

interface FormService {

    suspend fun submit(form: GoogleForm, results: Map<Int, String?>) : Boolean
}
