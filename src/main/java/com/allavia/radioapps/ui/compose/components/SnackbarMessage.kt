/*
 * Shows a snackbar whose visibility comes from a SnackbarViewModel's LiveData, and hides it again
 * through the model's hideSnackbar after four seconds. CustomSnackbarHandler reads the model and
 * hands its state and callbacks to CustomSnackbar. CustomSnackbar starts the timeout job, stores
 * it in a Ref and passes that Ref down to the content, so an action click can reach the pending
 * timer.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.allavia.radioapps.ui.compose.theme.AppTheme
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun CustomSnackbarHandler(
    modifier: Modifier = Modifier
) {
    // The view model is scoped to the nearest ViewModelStoreOwner, so handlers under the same
    // owner share one instance.
    val snackbarViewModel = viewModel<SnackbarViewModel>()
    // The initial value of false keeps the snackbar hidden until the LiveData emits.
    val isSnackbarVisible = snackbarViewModel
        .onSnackbarVisible
        .observeAsState(false).value

    CustomSnackbar(
        visible = isSnackbarVisible,
        snackbarInfo = snackbarViewModel.snackbarInfo,
        modifier = modifier,
        onTimeout = snackbarViewModel::hideSnackbar,
        onActionButtonClick = snackbarViewModel::onSnackbarActionButtonClick
    )
}

@Composable
fun CustomSnackbar(
    visible: Boolean,
    snackbarInfo: SnackbarInfo,
    modifier: Modifier = Modifier,
    onTimeout: () -> Unit,
    onActionButtonClick: () -> Unit
) {

    // The element stays null until a visible snackbar launches its timer.
    val delayedJob = Ref.ObjectRef<Job>()

    // Keyed on the info too, so a snackbar shown over another gets its own timeout; the timer runs
    // in the effect's scope, so a hidden or replaced snackbar's timer is cancelled.
    LaunchedEffect(visible, snackbarInfo) {
        // Time out the snackbar after four seconds
        if (visible) delayedJob.element = launch {
            delay(4000L)
            // This runs only if 4000 ms pass without the effect's keys changing.
            onTimeout()
        }
    }

    // Both offsets use the full height, so the snackbar slides up from below and leaves downward.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(
            initialOffsetY = { it }
        ),
        exit = slideOutVertically(
            targetOffsetY = { it }
        )
    ) {
        val roundedShape = RoundedCornerShape(8.dp)

        val backgroundColor = if (snackbarInfo.isCritical) {
            MaterialTheme.colors.error
        } else {
            AppTheme.appColorTheme.messageBackground
        }
        // Padding after fillMaxWidth leaves a 20 dp inset on every side within the full width.
        val currentModifier = modifier
            .fillMaxWidth()
            .padding(20.dp)

        Surface(
            modifier = currentModifier,
            shape = roundedShape,
            color = backgroundColor
        ) {
            // The content gets the same delayedJob, so CustomSnackbarActionClick can cancel the
            // timeout before running the action.
            CustomSnackbarContent(
                modifier = modifier,
                snackbarInfo = snackbarInfo,
                delayedJob = delayedJob,
                onActionButtonClick = onActionButtonClick
            )
        }
    }

}
