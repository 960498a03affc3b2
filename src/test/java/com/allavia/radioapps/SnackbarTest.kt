/*
 * Hosts CustomSnackbarHandler alone in a plain ComponentActivity and drives it through that
 * activity's SnackbarViewModel. Time is moved by hand on both the Compose clock and the main
 * looper. That lets the tests bound when a snackbar times out, check that its action hides it and
 * runs the callback, and check that a newer snackbar gets its own timeout.
 */
package com.allavia.radioapps

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.compose.components.CustomSnackbarHandler
import com.allavia.radioapps.ui.compose.components.SnackbarInfo
import com.allavia.radioapps.ui.compose.components.SnackbarViewModel
import com.allavia.radioapps.ui.compose.theme.AppTheme
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SnackbarTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var model: SnackbarViewModel
    private var actionRan = false

    @Before
    fun showHandler() {
        AppTheme.setAppTheme(RadioServiceManager.shared)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { CustomSnackbarHandler() }
        // The test reaches the handler only if the handler observes this same activity-scoped view
        // model.
        model = ViewModelProvider(activity)[SnackbarViewModel::class.java]
    }

    private fun display(title: String) {
        model.displaySnackbar(SnackbarInfo(title, "The stream is back", actionLabel = "Undo", actionCallback = { actionRan = true }))
        compose.waitForIdle()
    }

    /**
     * Advances the Compose clock and the main looper by the same time, so a timeout driven by
     * either one falls due.
     */
    private fun pass(millis: Long) {
        compose.mainClock.advanceTimeBy(millis)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        compose.waitForIdle()
    }

    @Test
    fun displayShowsTheInfoUntilItTimesOut() {
        display("Back on air")
        compose.onNodeWithText("Back on air").assertExists()
        compose.onNodeWithText("The stream is back").assertExists()
        // The snackbar is still shown at 3.5 s but gone at 4.5 s, so the timeout ends between the
        // two.
        pass(3_500)
        compose.onNodeWithText("Back on air").assertExists()
        pass(1_000)
        compose.onNodeWithText("Back on air").assertDoesNotExist()
    }

    @Test
    fun theActionHidesCancelsTheTimeoutAndRuns() {
        display("Back on air")
        pass(3_000)
        compose.onNodeWithText("Undo").performClick()
        pass(2_000)
        compose.onNodeWithText("Back on air").assertDoesNotExist()
        assertTrue(actionRan)

        pass(2_000)
        display("Again")
        // The new snackbar is still up 2.5 s after it was shown.
        pass(2_500)
        compose.onNodeWithText("Again").assertExists()
    }

    @Test
    fun aSnackbarShownOverAnotherReplacesItWithItsOwnTimeout() {
        display("Back on air")
        pass(1_000)
        display("Again")
        compose.onNodeWithText("Again").assertExists()
        // Shown at 1 s, the second snackbar lasts to 4.5 s, by which point the first one's timeout
        // would have ended, and it is gone by 5.5 s.
        pass(3_500)
        compose.onNodeWithText("Again").assertExists()
        pass(1_000)
        compose.onNodeWithText("Again").assertDoesNotExist()
    }
}
