/*
 * Renders the form's results as a vertically scrolling column: a heading, then one row per result
 * from the view model. Each row shows the result item's title at the start and the result text at
 * the end.
 */
package com.allavia.radioapps.remoteform.ui.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allavia.radioapps.R
import com.allavia.radioapps.remoteform.ui.viewmodel.FormViewModel

@Composable
fun FormResultsView(model: FormViewModel) {
    // The scroll state is remembered across recompositions, so the scroll position is kept when
    // the column redraws.
    val state = rememberScrollState()

    Column(modifier = Modifier
        .verticalScroll(state)
        .padding(5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Text(text = stringResource(R.string.results), style = MaterialTheme.typography.h4)

        // fetchResults is called again on every recomposition of this composable. An empty list
        // leaves only the heading.
        for(result in model.fetchResults()) {
            Row(modifier = Modifier
                .padding(5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                Text(text = result.item.title, style = MaterialTheme.typography.subtitle1)
                // The weighted spacer fills the row's remaining width, which pushes the result
                // text to the row's end.
                Spacer(modifier = Modifier.weight(1f))
                Text(text = result.result)
            }
        }
    }

}
