/*
 * Supplies composable lambdas for a segmented control: one renders a segment's text, and a sample
 * builds a two-item control that tracks its selection in remembered state. The sample is then
 * wrapped in a Surface so it draws with the theme's background and content colours.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** ************************************************************
 * ComposableSingletonsSegmentedControlView
 ************************************************************ */
@Suppress("ClassName")
internal object ComposableSingletonsSegmentedControlViewKt {
  val segmentLabel: @Composable() (String) -> Unit = { segment ->
    SegmentText(text = segment)
  }

  val segmentsSample: @Composable() () -> Unit = {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start) {
      // 2 segments
      Text(text = "SEGMENTS", style = MaterialTheme.typography.subtitle1)
      // The list is remembered so it keeps its identity across recompositions, and the state below
      // stores the selected item, not its index.
      var segments = remember<List<String>> { listOf("Foo",
          "Bar") }

      // Starts on "Foo". Choosing index 1 stores "Bar", and indexOf then passes selectedIndex 1
      // back to the control.
      var selectedTwoSegment by remember { mutableStateOf(segments.first()) }

      SegmentedControlView(items = segments, selectedIndex = segments.indexOf(selectedTwoSegment),
          onSelectionChange = { selectedTwoSegment = segments[it] }, content = segmentLabel)
    }
  }

  val segmentsSampleSurface: @Composable() () -> Unit = {
    Surface(content = segmentsSample)
  }
}
