/*
 * Cancels the snackbar's pending timeout job, if the shared reference holds one, and then runs the
 * action callback.
 */
package com.allavia.radioapps.ui.compose.components

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

internal class CustomSnackbarActionClick(
    private val job: Ref.ObjectRef<Job>,
    private val onActionButtonClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        job.element?.cancel()
        onActionButtonClick.invoke()
    }
}
