package com.allavia.radioapps

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.allavia.radioapps.remoteform.model.GoogleFormItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FeedbackTest : AppTest() {

    private fun openFeedback() {
        launch()
        tab("Settings")
        compose.onNode(hasText("Feedback") and hasClickAction()).performScrollTo().performClick()
        compose.onNodeWithText("Tell us what you think of the app.").assertExists()
    }

    private fun type(field: String, text: String) = compose.onNodeWithText(field).performScrollTo().performTextInput(text)

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun aFilledFormIsShownThenSent() {
        openFeedback()
        type("Your name", "Ann")
        type("Email", "ann@example.org")
        type("Comments", "Lovely")
        tap("Weekly")
        tap("No")
        tap("Sport")
        tap("Music")
        compose.onNodeWithText("Submit").performClick()

        compose.onNodeWithText("Your answers").assertExists()
        listOf("Ann", "ann@example.org", "Lovely", "Weekly", "No", "Sport, Music").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        compose.onNodeWithText("Submit").performClick()
        AppHost.runUntil { form.responses.isNotEmpty() }
        val query = form.responses.single()
        listOf("entry.1001=Ann", "entry.1002=ann@example.org", "entry.1003=Lovely", "entry.1005=Weekly", "entry.1006=No")
            .forEach { assertTrue(query, query.contains(it)) }
        compose.onNodeWithText("Your answers").assertDoesNotExist()
    }

    @Test
    fun requiredAndInvalidEntriesHideSubmit() {
        openFeedback()
        type("Email", "ann@")
        compose.onNodeWithText("Submit").assertDoesNotExist()
        type("Your name", "Ann")
        compose.onNodeWithText("Please enter a valid email address.").assertExists()
        compose.onNodeWithText("Submit").assertDoesNotExist()
        type("Email", "example.org")
        compose.onNodeWithText("Submit").assertExists()
    }

    @Test
    fun choicesReadBackAsText() {
        val item = GoogleFormItem(GoogleFormItem.DataType.multipleChoice, "Listen", 1, "", 0, false, listOf("a", "b", "c"), false)
        assertEquals("c, a", item.toResultText("2, 0"))
        assertEquals("", item.toResultText(""))
        assertEquals("b", item.copy(type = GoogleFormItem.DataType.list).toResultText("1"))
        assertEquals("", item.copy(type = GoogleFormItem.DataType.checkbox).toResultText("-1"))
    }
}
