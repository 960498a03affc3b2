/*
 * Shows a full-screen modal dialog with a top bar that holds an optional context line above the
 * title and an optional cancel button, and places the caller's content below it. The cancel button
 * and any platform dismiss request both call the same onCancel callback, so the caller decides
 * when the dialog closes.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.allavia.radioapps.R

@Composable
fun DialogView(
    title: String,
    cancelText: String? = null,
    context: String? = null,
    showCancel: Boolean = true,
    onCancel: () -> Unit,
    content: @Composable () -> Unit
) {
    // Setting usePlatformDefaultWidth to false removes the platform's default dialog width limit,
    // so fillMaxSize can cover the whole window.
    Dialog(
        onDismissRequest = { onCancel.invoke() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background) {
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = {
                            Column() {
                                // When context is null, only the title line is shown.
                                context?.let {
                                    Text(
                                        text = it,
                                        color = Color.White,
                                        style = MaterialTheme.typography.subtitle1
                                    )
                                }
                                Text(text = title, color = Color.White)
                            }
                        },
                        navigationIcon = {
                            if (showCancel) {
                                // When showCancel is false this button is not drawn, but a dismiss
                                // request still calls onCancel.
                                TextButton(onClick = {
                                    onCancel.invoke()
                                }) {
                                    // A null cancelText falls back to the localized cancel string
                                    // resource.
                                    Text(
                                        text = cancelText ?: stringResource(R.string.cancel),
                                        color = Color.White
                                    )
                                }
                            }
                        }
                    )
                },
                bottomBar = {}
            ) { innerPadding ->
                Column(
                    modifier = Modifier
                        .padding(innerPadding)
                        .fillMaxSize()
                ) {
                    // Content goes inside the scaffold's inner padding so it is not drawn under
                    // the top bar.
                    content.invoke()
                }
            }
        }
    }
}
