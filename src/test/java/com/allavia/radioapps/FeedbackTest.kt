/*
 * Tests the feedback form opened from Settings, with FormServer receiving what is sent. The UI
 * tests type and tap answers, then check the review screen and the query the server receives; they
 * also check that Submit stays hidden until required fields are filled and valid. The remaining
 * tests call GoogleFormItem, FormViewModel and FormViewModelFactory directly, using the form read
 * from the "feedback" asset.
 */
package com.allavia.radioapps

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.allavia.radioapps.remoteform.model.GoogleForm
import com.allavia.radioapps.remoteform.model.GoogleFormItem
import com.allavia.radioapps.remoteform.service.queryItems
import com.allavia.radioapps.remoteform.ui.viewmodel.FormViewModel
import com.allavia.radioapps.remoteform.ui.viewmodel.FormViewModelFactory
import com.allavia.radioapps.utility.AssetData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class FeedbackTest : AppTest() {

    /**
     * Waiting for the form's intro text makes sure later lookups run against the open form.
     */
    private fun openFeedback() {
        launch()
        tab("Settings")
        compose.onNode(hasText("Feedback") and hasClickAction()).performScrollTo().performClick()
        compose.onNodeWithText("Tell us what you think of the app.").assertExists()
    }

    /**
     * Scrolling first lets the action reach fields that start off screen.
     */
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
        // The first Submit shows the answers for review, and the Submit on the review screen sends
        // them.
        compose.onNodeWithText("Submit").performClick()

        compose.onNodeWithText("Your answers").assertExists()
        listOf("Ann", "ann@example.org", "Lovely", "Weekly", "No", "Sport, Music").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        compose.onNodeWithText("Submit").performClick()
        AppHost.runUntil { form.responses.isNotEmpty() }
        val query = form.responses.single()
        // The query holds form-style entry.id=value pairs, one for each question id that has an
        // answer.
        listOf("entry.1001=Ann", "entry.1002=ann@example.org", "entry.1003=Lovely", "entry.1005=Weekly", "entry.1006=No")
            .forEach { assertTrue(query, query.contains(it)) }
        compose.onNodeWithText("Your answers").assertDoesNotExist()
    }

    @Test
    fun requiredAndInvalidEntriesHideSubmit() {
        openFeedback()
        type("Email", "ann@")
        // Submit stays hidden while a required field is empty and also while the email is invalid;
        // appending "example.org" to the text already typed makes the address valid.
        compose.onNodeWithText("Submit").assertDoesNotExist()
        type("Your name", "Ann")
        compose.onNodeWithText("Please enter a valid email address.").assertExists()
        compose.onNodeWithText("Submit").assertDoesNotExist()
        type("Email", "example.org")
        compose.onNodeWithText("Submit").assertExists()
    }

    @Test
    fun choicesReadBackAsTextAndAreSentEncoded() {
        // Choice answers are stored as comma-separated indices into choices: "2, 0" reads back as
        // "c, a", an empty answer reads back empty, and an index of -1 gives nothing.
        val item = GoogleFormItem(GoogleFormItem.DataType.multipleChoice, "Listen", 1, "", 0, false, listOf("a", "b", "c"), false)
        assertEquals("c, a", item.toResultText("2, 0"))
        assertEquals("", item.toResultText(""))
        assertEquals("b", item.copy(type = GoogleFormItem.DataType.list).toResultText("1"))
        assertEquals("", item.copy(type = GoogleFormItem.DataType.checkbox).toResultText("-1"))
        // Query values are form-encoded, so "Rock & Roll" is sent as Rock+%26+Roll.
        assertEquals("entry.1=Rock+%26+Roll", item.copy(type = GoogleFormItem.DataType.list, choices = listOf("Rock & Roll")).queryItems("0"))
    }

    private fun feedbackForm() = AssetData(RuntimeEnvironment.getApplication(), "feedback", GoogleForm::class.java).item!!

    @Test
    fun eachHeaderStartsASection() {
        // Items are grouped under the header before them: ids 1001 to 1003 under Feedback and 1005
        // to 1008 under Listening.
        val sections = FormViewModel(feedbackForm(), emptyList()).sections
        assertEquals(listOf("Feedback" to listOf(1001, 1002, 1003), "Listening" to listOf(1005, 1006, 1007, 1008)),
            sections.map { section -> section.metadata.title to section.items.map { it.id } })
    }

    @Test
    fun aFormOpenedAfterItsModelWasClearedStillSubmits() {
        // Clearing the first store clears the model it created; a model that the same factory
        // builds afterwards must still be able to submit.
        val factory = FormViewModelFactory(feedbackForm(), emptyList())
        val store = ViewModelStore()
        ViewModelProvider(store, factory)[FormViewModel::class.java]
        store.clear()
        val model = ViewModelProvider(ViewModelStore(), factory)[FormViewModel::class.java]
        model.setStringValue(model.form.items.first(), "Ann")
        model.submit()
        AppHost.runUntil { form.responses.isNotEmpty() }
        assertTrue(form.responses.single().contains("entry.1001=Ann"))
    }
}
