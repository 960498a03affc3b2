/*
 * Renders one form question as a Compose view, choosing a widget from the item's data type and
 * writing answers back to the FormViewModel as strings. FormItemView reads the item's style and
 * initial string value, then routes to text rows, a single-select view, a multi-select view, a
 * date placeholder or a plain title. A single selection is stored as one index string and multiple
 * selections as a comma-separated index list. Each change calls setStringValue before onChanged,
 * and private extension properties give named access to MutableState values.
 */
package com.allavia.demos.remoteform.ui.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.internal.bind.util.ISO8601Utils
import com.allavia.radioapps.remoteform.model.GoogleFormItem
import com.allavia.radioapps.remoteform.ui.viewmodel.FormItemStyle
import com.allavia.radioapps.remoteform.ui.viewmodel.FormViewModel
import com.allavia.radioapps.remoteform.ui.viewmodel.FormViewStyle
import com.allavia.radioapps.ui.compose.components.SegmentedControlView
import com.allavia.radioapps.ui.compose.form.TextFieldValueRow

import java.text.ParseException
import java.text.ParsePosition
import java.util.Date

@Composable
fun FormItemView(item: GoogleFormItem, model : FormViewModel, onChanged : ()->Unit) {
    // remember has no keys, so style and the starting value are read only on first composition at
    // this call site; later model changes are not re-read here.
    val style = remember { model.fetchStyle(item) }
    // For text rows this state drives the field; for choice and date views it only seeds their own
    // remembered selection.
    val state = remember { mutableStateOf(model.stringValue(item)) }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        when(item.type) {
            GoogleFormItem.DataType.text -> {
                // Each edit updates the model first, then the local state so the field shows the
                // new text, and only then notifies the parent.
                TextFieldValueRow(
                    title = item.title,
                    state = state.currentText,
                    validator = { s -> style.validate(s.orEmpty()) },
                    modifier = Modifier,
                    onValueChange ={
                        model.setStringValue(item, it)
                        state.currentText = it
                        onChanged()
                    }
                )
            }
            GoogleFormItem.DataType.paragraphText -> {
                // Same flow as single-line text, with a 150dp minimum height for longer answers.
                TextFieldValueRow(
                    title = item.title,
                    state = state.currentText,
                    validator = { s -> style.validate(s.orEmpty()) },
                    modifier = Modifier.defaultMinSize(minHeight = 150.dp),
                    onValueChange ={
                        model.setStringValue(item, it)
                        state.currentText = it
                        onChanged()
                    }
                )
            }
            // List and checkbox items share single-select handling; the child keeps its own
            // selection, so the local state here is not updated on change.
            GoogleFormItem.DataType.list,
            GoogleFormItem.DataType.checkbox -> {
                FormCheckboxView(
                    item = item,
                    selection = state.currentText,
                    style = style,
                    onChange = {
                        model.setStringValue(item, it)
                        onChanged()
                    }
                )
            }
            GoogleFormItem.DataType.multipleChoice -> {
                FormMultipleChoiceView(
                    item = item,
                    selection = state.currentText,
                    style = style,
                    onChange = {
                        model.setStringValue(item, it)
                        onChanged()
                    }
                )
            }
            GoogleFormItem.DataType.dateTime -> {
                FormDateTimePickerView(
                    item = item,
                    selection = state.currentText,
                    style = style,
                    onChange = {
                        model.setStringValue(item, it)
                        onChanged()
                    }
                )
            }
            else -> {
                // Unhandled types show only their title and accept no input.
                Text(item.title)
            }
        }
        // Help text appears only when it has non-whitespace content.
        if (item.helpText.isNotBlank()) {
            Text(item.helpText, style = MaterialTheme.typography.subtitle1)
        }
    }
}


@Composable
fun FormDateTimePickerView(item: GoogleFormItem, selection: String, style: FormItemStyle, onChange: (String) -> Unit) {
    val pickerOpen = remember { mutableStateOf(false) }
    val picked = remember {
        var value = Date()

        // Falls back to the current date when the selection is not ISO 8601
        try {
            // Parsing starts at the first character; input that is not ISO 8601 raises
            // ParseException, which leaves value as the current date.
            value = ISO8601Utils.parse(selection, ParsePosition(0))
        } catch (e: ParseException) {
        }
        mutableStateOf(value)
    }

    Text("Date not implemented - not needed now ans not mature enough in jetpack compose")
}


@Composable
fun FormCheckboxView(item: GoogleFormItem, selection: String, style: FormItemStyle, onChange: (String) -> Unit) {
    // A segmented control shows a selection by default, so it starts at 0; the row list uses -1
    // for nothing checked. With selection "" this gives 0 or -1, while "2" gives 2 in both modes.
    val defaultIndex = if (style.style == FormViewStyle.segmented) 0 else -1
    val selectedIndex = remember { mutableStateOf(selection.toIntOrNull() ?: defaultIndex) }
    Text(item.title, style = MaterialTheme.typography.body1)
    if (style.style == FormViewStyle.segmented) {
        // Segments are the indices 0 to size-1, and the content lambda maps each index back to its
        // choice text; with no choices the range 0..-1 is empty.
        SegmentedControlView(
            items = (0..(item.choices.size - 1)).toList(),
            selectedIndex = selectedIndex.selectedIndex,
            onSelectionChange = remember (selectedIndex, onChange){{
                selectedIndex.selectedIndex = it
                onChange(selectedIndex.selectedIndex.toString())
            }}
        ) { index ->
            Text(item.choices[index])
        }
    } else {
        item.choices.indices.forEach { index ->
            Row(
                modifier = Modifier
                    .padding(vertical = 3.dp)
                    .clickable( onClick = remember (selectedIndex, index, defaultIndex, onChange) {
                        {
                            // Clicking the selected row resets it to the default index
                            selectedIndex.selectedIndex = if (selectedIndex.selectedIndex == index) defaultIndex else index
                            // With index 2 selected, clicking row 2 reports "-1" and clicking row
                            // 1 reports "1".
                            onChange(selectedIndex.selectedIndex.toString())
                        }
                    }),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(item.choices[index], style = MaterialTheme.typography.subtitle1)
                Spacer(modifier = Modifier.weight(1f))
                // Exactly one row, or none at -1, shows the filled box.
                Icon(imageVector = if (index == selectedIndex.selectedIndex) Icons.Filled.CheckBox else Icons.Filled.CropSquare,
                    contentDescription = item.choices[index], tint = MaterialTheme.colors.primary)
            }
        }
    }
}

@Composable
fun FormMultipleChoiceView(item: GoogleFormItem, selection: String, style: FormItemStyle, onChange: (String) -> Unit) {
    val segmented = (style.style == FormViewStyle.segmented)
    val selectedIndices = remember {
        // "0, 2" parses to [0, 2]. An empty selection splits to [""], which is dropped, giving an
        // empty list. Non-numeric parts are discarded.
        mutableStateOf(selection.split(",").mapNotNull { it.trim().toIntOrNull() })
    }
    Text(item.title, style = MaterialTheme.typography.body1)
    item.choices.indices.forEach { index ->
        Row(
            modifier = Modifier
                .padding(vertical = 3.dp)
                .clickable( onClick = remember (selectedIndices, index, onChange) {
                    {
                        // Toggles membership; plus appends, so the list keeps click order rather
                        // than sorted order. For example, [2] followed by a click on 0 gives [2,
                        // 0].
                        if (selectedIndices.selectedIndices.contains(index)) {
                            selectedIndices.selectedIndices = selectedIndices.selectedIndices.minus(index)
                        } else {
                            selectedIndices.selectedIndices = selectedIndices.selectedIndices.plus(index)
                        }
                        // joinToString uses ", " by default, so [2, 0] becomes "2, 0"; the trim in
                        // the parse above lets this string round-trip.
                        onChange(selectedIndices.selectedIndices.map{it.toString()}.joinToString())
                    }
                }),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(item.choices[index], style = MaterialTheme.typography.subtitle1)
            Spacer(modifier = Modifier.weight(1f))
            Icon(imageVector = if (selectedIndices.selectedIndices.contains(index)) Icons.Filled.CheckBox else Icons.Filled.CropSquare,
                contentDescription = item.choices[index], tint = MaterialTheme.colors.primary)
        }
    }
}


/**
 * Named alias for the state's value, used by the text handlers.
 */
private var MutableState<String>.currentText : String
    get() = this.value
    set(v) { this.value = v }

/**
 * Named alias for the single selected index; -1 means no row is checked.
 */
private var MutableState<Int>.selectedIndex : Int
    get() = this.value
    set(v) { this.value = v }

/**
 * Named alias for the multi-select index list.
 */
private var MutableState<List<Int>>.selectedIndices : List<Int>
    get() = this.value
    set(v) { this.value = v }
