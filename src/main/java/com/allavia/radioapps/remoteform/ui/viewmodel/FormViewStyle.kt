/*
 * Two layout choices for a form view, segmented or default.
 */
package com.allavia.radioapps.remoteform.ui.viewmodel

enum class FormViewStyle {
    segmented,
    useDefault
}
