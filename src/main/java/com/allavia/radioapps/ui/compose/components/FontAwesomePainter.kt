/*
 * Turns a string resource holding an icon-font glyph into a Compose painter and shows it as an
 * Icon with no content description.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import com.allavia.radioapps.R
import com.allavia.radioapps.font.FontAwesomeManager
import com.allavia.radioapps.ui.general.LocalApplication
import com.skydoves.landscapist.rememberDrawablePainter

@ExperimentalStdlibApi
@Composable
fun FontAwesomeIcon(code: Int) {
    Icon(
        painter = FontAwesomePainter(code),
        contentDescription = null
    )
}

@Composable
fun FontAwesomePainter(code: Int, size: Int = 32, color: Int? = null): Painter {
    // LocalApplication.context must be set, because the !! throws otherwise; with no color
    // argument the theme's colorPrimary is used, and size defaults to 32.
    val app = LocalApplication.context!!
    val instanceColor = color ?: app.getColor(R.color.colorPrimary)
    return rememberDrawablePainter(drawable = FontAwesomeManager.image(app, app.getString(code), size, instanceColor))
}
