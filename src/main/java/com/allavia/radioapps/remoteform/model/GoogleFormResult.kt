/*
 * Pairs a form item with its answer text and exposes the item's id.
 */
package com.allavia.radioapps.remoteform.model

data class GoogleFormResult(
    val item: GoogleFormItem,
    val result: String
) {
    val id: Int
        get() = item.id
}
