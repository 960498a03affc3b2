/*
 * Shows a header with the power title string above the HTML built from html/power.html, padded by
 * 20 dp, in a column aligned to the top start.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allavia.radioapps.R
import com.allavia.radioapps.ui.compose.form.HeaderRow
import com.allavia.radioapps.ui.compose.form.HtmlRow

/**
 * How to keep the stream playing while the screen is off.
 */
@Composable
fun PowerHelpView() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HeaderRow(stringResource(R.string.title_power))
        HtmlRow(html("html/power.html"), modifier = Modifier.padding(20.dp))
    }
}
