/*
 * Renders a form section as a full-width column with an h4 title above caller-supplied content,
 * both padded 5 dp, and previews two stacked sections.
 */
package com.allavia.radioapps.ui.compose.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun SectionView(title: String, content: @Composable () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = title,
            modifier = Modifier.padding(5.dp),
            style = MaterialTheme.typography.h4
        )
        // The content gets its own padded column, so the items it emits stack vertically and line
        // up with the title's inset.
        Column(Modifier.padding(5.dp)) {
            content()
        }
    }
}

@Composable
@Preview
fun SectionPreview() {
    Column(Modifier) {
        SectionView("Text section title") { Text("Text 1") }
        SectionView("Text another section") { Text("Text 2") }
    }
}
