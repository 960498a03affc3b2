/*
 * Renders the form held by a FormViewModel as one vertically scrolling column: the form's
 * description, then a SectionView for each section listing the items whose style is not hidden.
 * Edits reach the caller through onChanged, which is handed to every FormItemView.
 */
package com.allavia.demos.remoteform.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.allavia.demos.remoteform.ui.views.FormItemView
import com.allavia.radioapps.remoteform.ui.viewmodel.FormViewModel
import com.allavia.radioapps.ui.compose.form.SectionView

@Composable
fun FormView(model: FormViewModel, onChanged: () -> Unit) {
    val form = model.form
    // Keyed on the form's id, so results are reset on first composition and whenever a different
    // form arrives, but not on every recomposition.
    LaunchedEffect(form.id) {
        model.resetResults()
    }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        Text(form.metadata.description, modifier = Modifier.padding(5.dp))
        model.sections.forEach { section ->
            SectionView(section.metadata.title) {
                section.items.forEach {
                    if (!model.fetchStyle(it).isHidden) {
                        FormItemView(it, model, onChanged = onChanged)
                    }
                }
            }
        }
    }
}
