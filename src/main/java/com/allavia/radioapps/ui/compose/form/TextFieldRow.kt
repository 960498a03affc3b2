/*
 * Provides two Material text-field rows that keep a focused field visible on screen. Each row
 * remembers a focus flag, a BringIntoViewRequester and a coroutine scope, and attaches a global
 * layout listener to the hosting Android view. On each later layout pass, the listener reads the
 * flag and, only while the field is focused, launches a scroll request. TextFieldValueRow is
 * driven entirely by its caller and can show an error line. TextFieldRow writes each new
 * TextFieldValue into the state it was given before passing on the text.
 */
package com.allavia.radioapps.ui.compose.form

import android.view.ViewTreeObserver
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.launch

/**
 * The field always shows exactly state, so typing has no visible effect unless the caller handles
 * onValueChange and recomposes this row with the new string. The modifier applies to the
 * TextField, not to the surrounding Column.
 */
@Composable
fun TextFieldValueRow(
    title: String,
    state: String,
    validator: ((String?) -> String?)? = null,
    modifier: Modifier = Modifier,
    onValueChange: ((String) -> Unit),
) {
    val localBringIntoViewRequester = remember { BringIntoViewRequester() }
    // Held in a remembered state object so that the listener, which is created once per view,
    // always reads the latest focus value.
    val isFocused = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val view = LocalView.current
    // Keyed on view: if the host view changes, the old listener is removed before a new one is
    // added, so no listener stays on a stale view.
    DisposableEffect(view) {
        // Bring the focused field into view whenever the view tree is laid out again
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            if (!isFocused.value) return@OnGlobalLayoutListener
            // bringIntoView is a suspend function, so it needs a coroutine; this scope belongs to
            // the composition and is cancelled when the row leaves it.
            scope.launch {
                localBringIntoViewRequester.bringIntoView()
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }
    Column {
        TextField(
            value = state,
            onValueChange = { onValueChange(it) },
            modifier = modifier
                .fillMaxWidth()
                .bringIntoViewRequester(localBringIntoViewRequester)
                .onFocusChanged { isFocused.value = it.isFocused },
            label = { Text(text = title) },
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = MaterialTheme.colors.background,
                focusedLabelColor = MaterialTheme.colors.primary,
                focusedIndicatorColor = MaterialTheme.colors.primary,
                textColor = MaterialTheme.colors.onBackground,
                unfocusedIndicatorColor = MaterialTheme.colors.primary.copy(alpha = 0.5f),
                unfocusedLabelColor = MaterialTheme.colors.primary.copy(alpha = 0.5f),
            )
        )
        // The validator runs on every recomposition with the current text and returns null when
        // there is nothing to show. For example, a validator that returns "Required" for an empty
        // string makes that word appear in red below the field.
        if (validator != null) {
            validator(state)?.let { Text(text = it, color = Color.Red) }
        }
    }

}

/**
 * Unlike TextFieldValueRow, this row takes no modifier or validator, and it stores the full
 * TextFieldValue, which includes cursor and selection.
 */
@Composable
fun TextFieldRow(
    title: String,
    state: MutableState<TextFieldValue>,
    onValueChange: ((String) -> Unit)
) {
    val localBringIntoViewRequester = remember { BringIntoViewRequester() }
    val isFocused = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val view = LocalView.current

    DisposableEffect(view) {
        // Bring the focused field into view whenever the view tree is laid out again
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            if (!isFocused.value) return@OnGlobalLayoutListener
            scope.launch {
                localBringIntoViewRequester.bringIntoView()
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    // Assigning state first keeps the cursor and selection moving even if the callback ignores the
    // text; the callback receives only the plain string.
    TextField(
        value = state.value,
        onValueChange = {
            state.value = it
            onValueChange(it.text)
        },
        modifier = Modifier
            .fillMaxWidth()
            .bringIntoViewRequester(localBringIntoViewRequester)
            .onFocusChanged { isFocused.value = it.isFocused },
        label = { Text(text = title) },
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = MaterialTheme.colors.background,
            focusedLabelColor = MaterialTheme.colors.primary,
            focusedIndicatorColor = MaterialTheme.colors.primary,
            textColor = MaterialTheme.colors.onBackground,
            unfocusedIndicatorColor = MaterialTheme.colors.primary.copy(alpha = 0.5f),
            unfocusedLabelColor = MaterialTheme.colors.primary.copy(alpha = 0.5f),
        )
    )
}
