/*
 * Renders a section heading as full-width subtitle1 text on the theme's primary colour, with
 * primaryVariant as the text colour.
 */
package com.allavia.radioapps.ui.compose.form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun HeaderRow(title: String) {
    Text(
        title,
        modifier = Modifier
            .background(MaterialTheme.colors.primary)
            .padding(10.dp)
            .fillMaxWidth(),
        color = MaterialTheme.colors.primaryVariant,
        style = MaterialTheme.typography.subtitle1
    )
}
