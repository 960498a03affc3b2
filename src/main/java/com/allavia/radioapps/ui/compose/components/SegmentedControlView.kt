/*
 * Draws a rounded, bordered row of tappable segments, one per item, and lets the caller draw each
 * item through content. The caller owns the selection: a tap only reports the index through
 * onSelectionChange, and the highlight moves when the caller recomposes with a new selectedIndex.
 * SegmentText is a body1 label to use as content.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * A row of segments, one for each item, with the one at selectedIndex highlighted.
 */
@Composable
fun <T> SegmentedControlView(
    items: List<T>,
    selectedIndex: Int,
    onSelectionChange: (Int) -> Unit,
    content: @Composable (T) -> Unit
) {
    val shape = RoundedCornerShape(8.dp)
    // Clipping before the border keeps the segment backgrounds inside the rounded corners.
    Row(modifier = Modifier.clip(shape).border(1.dp, MaterialTheme.colors.primary, shape)) {
        // A selectedIndex outside the list, such as -1, highlights no segment.
        items.forEachIndexed { index, item ->
            val selected = index == selectedIndex
            Box(
                modifier = Modifier
                    .background(if (selected) MaterialTheme.colors.primary else MaterialTheme.colors.background)
                    .clickable { onSelectionChange(index) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                val color = if (selected) MaterialTheme.colors.primaryVariant else MaterialTheme.colors.primary
                // Providing LocalContentColor gives content such as SegmentText its colour without
                // passing it in; a selected segment shows primaryVariant on a primary background.
                CompositionLocalProvider(LocalContentColor provides color) { content(item) }
            }
        }
    }
}

@Composable
fun SegmentText(text: String) {
    Text(text = text, style = MaterialTheme.typography.body1)
}
