/*
 * Renders a sponsor as a rounded, elevated card inside the app theme: a banner showing the
 * sponsor's title or a default string, the logo loaded by Glide from getLogoLink, and the website
 * text that calls onClick when tapped. The banner background comes from the sponsor's bannerColor
 * when it parses, otherwise the theme primary, and a preview builds a sample sponsor to show it.
 */
package com.allavia.radioapps.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.allavia.radioapps.R
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.ui.compose.theme.RadioTheme
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun SponsorCard(sponsor: StationData.Sponsor, onClick: () -> Unit) {
    RadioTheme() {
        // A var so the parsed bannerColor can replace the theme primary below, while textColor
        // stays primaryVariant whatever the banner background is.
        var color = MaterialTheme.colors.primary
        val textColor = MaterialTheme.colors.primaryVariant

        // A null bannerColor, or one that parseColor cannot parse, such as a name it does not
        // know or a malformed hex value like "#5566", keeps the theme primary.
        sponsor.bannerColor?.let {
            color = runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrDefault(color)
        }

        Surface(shape = RoundedCornerShape(15.dp), elevation = 8.dp) {
            Column(
                modifier = Modifier.fillMaxWidth(),
            ){
                // A null title falls back to the sponsored_by_title string resource.
                Text(
                    text = sponsor.title ?: stringResource(id = R.string.sponsored_by_title),
                    modifier = Modifier
                        .background(color)
                        .padding(10.dp)
                        .fillMaxWidth(),
                    color = textColor,
                    textAlign = TextAlign.Center
                )

                // The icon drawable is the placeholder while the logo loads, and with the height
                // fixed at 200dp, FillWidth scales the image to the card width.
                GlideImage(
                    imageModel = sponsor.getLogoLink(),
                    modifier = Modifier
                        .height(200.dp),
                    contentScale = ContentScale.FillWidth,
                    placeHolder = ImageBitmap.imageResource(id = R.drawable.icon)
                )

                // Only this website line is clickable, so taps on the banner or logo do not call
                // onClick.
                Text(
                    sponsor.website,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(5.dp)
                        .clickable { onClick() },
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

@Preview
@Composable
fun DefaultSponsorCard(){
    val sponsor = StationData.Sponsor()
    sponsor.name = "Test Sponsor"
    sponsor.website = "https://www.sponsor.example"
    sponsor.logo = "https://media.example/radioapps/sponsor1.jpg"
    sponsor.title = "Accepting new NHS patients..."
    // Six hex digits parse with full alpha, so this preview shows an opaque banner.
    sponsor.bannerColor = "#556677"
    SponsorCard(sponsor) { }
}
