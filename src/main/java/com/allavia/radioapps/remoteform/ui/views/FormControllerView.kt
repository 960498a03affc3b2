/*
 * Loads a form definition and its item styles from app assets, builds a FormViewModel from them,
 * and shows either the editable form or its results below a Submit button. The button appears only
 * while the view model reports the form can be submitted. FormView's change callback re-reads that
 * flag. The first press switches to FormResultsView, and the second press submits and calls
 * onDone.
 */
package com.allavia.radioapps.remoteform.ui.views

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.allavia.demos.remoteform.ui.FormView
import com.allavia.radioapps.remoteform.model.GoogleForm
import com.allavia.radioapps.remoteform.ui.viewmodel.FormItemStyle
import com.allavia.radioapps.remoteform.ui.viewmodel.FormViewModel
import com.allavia.radioapps.remoteform.ui.viewmodel.FormViewModelFactory
import com.allavia.radioapps.utility.AssetData

private fun LoadForm(context: Context, formName: String): GoogleForm {
    val asset = AssetData(context, formName, GoogleForm::class.java)
    // If the asset yields no item, an empty form is used so the screen can still compose.
    return asset.item ?: GoogleForm.getEmpty()
}

private fun LoadFormStyle(context: Context, formName: String): List<FormItemStyle> {
    // The style asset name is the form name plus "_style", so "survey" reads "survey_style".
    val asset = AssetData(context, "${formName}_style", FormItemStyle::class.java)
    return asset.getData()
}

@Composable
fun FormControllerView(
    file: String,
    onDone: () -> Unit
) {
    val context = LocalContext.current
    val form = remember { LoadForm(context, file) }
    val formStyle = remember { LoadFormStyle(context, file) }
    // The factory is rebuilt on each recomposition, but viewModel() only uses it when no
    // FormViewModel is stored yet for this owner.
    val viewModelFactory = FormViewModelFactory(form, formStyle)
    val viewModel =
        viewModel<FormViewModel>(
            factory = viewModelFactory
        )
    var isShowingResults by remember { mutableStateOf(false) }
    // The initial value is taken once; after that it is refreshed only through FormView's
    // onChanged.
    var canSubmit by remember { mutableStateOf(viewModel.canSubmit()) }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (canSubmit) {
            // First press shows the results, second press submits
            Button(
                onClick = {
                    if (isShowingResults) {
                        viewModel.submit()
                        onDone()
                    } else {
                        isShowingResults = true
                    }
                },
            ) {
                Text("Submit")
            }
        }
        if (isShowingResults) {
            FormResultsView(model = viewModel)
        } else {
            // Re-reading canSubmit on each change makes the Submit button appear or vanish as
            // fields are edited.
            FormView(model = viewModel, onChanged = {
                canSubmit = viewModel.canSubmit()
            })
        }
    }
}
