/*
 * Per-field display settings, matched to a form item when the field id equals either the item's
 * numeric id as text or its title.
 */
package com.allavia.radioapps.remoteform.ui.viewmodel

import com.allavia.radioapps.remoteform.model.GoogleFormItem

data class FormItemStyle (val fieldId: String? = null, var validation: FormValidation? = null, var style: FormViewStyle = FormViewStyle.useDefault, var isHidden: Boolean = false, var defaultValue: String? = null)
{
    fun match(id: Int): Boolean {
        return fieldId == id.toString()
    }
    fun match(name: String) : Boolean {
        return fieldId == name
    }
    fun match(item: GoogleFormItem) : Boolean {
        return match(item.id) || match(item.title)
    }

    /**
     * Returns null when no validation is set; otherwise returns the validator's result.
     */
    fun validate(value: String): String? {
        return this.validation?.validator?.invoke(value)
    }
 }
