/*
 * Chooses an HTML social feed for the current station and shows it in a web row. getHtmlString
 * reads the station info held by RadioServiceManager.shared and fills one of three HTML templates.
 * NewsView passes the result to WebRow with a fixed base address, so the template chosen decides
 * which embed script loads.
 */
package com.allavia.radioapps.ui.compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.compose.form.WebRow

val facebookContent = """
     <div id="fb-root"></div>
     <script async defer crossorigin="anonymous" src="https://connect.facebook.net/en_GB/sdk.js#xfbml=1&version=v17.0" nonce="mE152UVT"></script>
     <div class="fb-page" data-href="https://www.facebook.com/[***]" data-tabs="timeline" data-width="" data-height="" data-small-header="false" data-adapt-container-width="true" data-hide-cover="true" data-show-facepile="false"><blockquote cite="https://www.facebook.com/[***]" class="fb-xfbml-parse-ignore"><a href="https://www.facebook.com/[***]">[nnn]</a></blockquote></div>
    """

val webContent = """
    <a class="twitter-timeline" href="https://twitter.com/[***]?ref_src=twsrc%5Etfw">Tweets by [***]</a> <script async src="https://platform.twitter.com/widgets.js" charset="utf-8"></script>
    """

val noContent = """
    <H1>No feed available for this station</H1>
    """

fun getHtmlString() : String {
    val info = RadioServiceManager.shared.stationInfo
    // Facebook comes first: every [***] becomes the page value and [nnn] the station name, or an
    // empty string when the name is null; for example, page "abc" fills all three
    // facebook.com/[***] spots with "abc".
    var html = info?.facebookPage?.let { facebookContent.replace("[***]", it).replace("[nnn]", info.stationName ?: "") }
    // Reached when info or its facebookPage is null; the Twitter template is then filled at both
    // [***] spots, and with no twitterURL the no-feed heading is returned.
    if (html == null) {
        html = info?.twitterURL?.let { webContent.replace("[***]", it)} ?: noContent
    }
    return html
}

@ExperimentalStdlibApi
@Composable
fun NewsView() {
    val html = getHtmlString()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
    ) {
        WebRow(html = html, base = "https://www.station-maker.example", modifier = Modifier.padding(10.dp))
    }
}
