/*
 * Material's default type scale, with no style overridden.
 */
package com.allavia.radioapps.ui.compose.theme

import androidx.compose.material.Typography

val typography = Typography()
