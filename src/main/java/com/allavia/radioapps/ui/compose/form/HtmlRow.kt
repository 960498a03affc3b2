/*
 * Shows HTML strings in Compose by wrapping platform views: each factory builds its view once, and
 * each update block reapplies the content when the arguments change.
 */
package com.allavia.radioapps.ui.compose.form

import android.webkit.WebView
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import com.allavia.radioapps.ui.compose.theme.AppTheme

@Composable
fun HtmlRow(html: String, modifier: Modifier = Modifier) {
    // Parses the markup into styled text in legacy mode, and sets the text color from the app
    // theme on every update.
    AndroidView(
        factory = { context -> TextView(context) },
        modifier = modifier,
        update = {
            it.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
            it.setTextColor(AppTheme.appColorTheme.foregroundColor.toArgb())
        }
    )
}

@Composable
fun WebRow(html: String, base: String, modifier: Modifier = Modifier) {
    // Relative links in the markup resolve against base.
    AndroidView(
        factory = { context -> WebView(context) },
        modifier = modifier,
        update = {
            it.settings.javaScriptEnabled = true
            it.loadDataWithBaseURL(base, html, "text/html", "utf-8", null)
        }
    )
}
