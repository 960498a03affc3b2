/*
 * Builds a form row that shows a title at the start and a value at the end, with an optional icon
 * after the value. The icon is a FontAwesome glyph turned into a drawable in the theme's primary
 * color. DefaultLabel shows the row both with and without an icon.
 */
package com.allavia.radioapps.ui.compose.form

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allavia.radioapps.R
import com.allavia.radioapps.font.FontAwesomeManager
import com.skydoves.landscapist.rememberDrawablePainter

/**
 * These are Android XML style resource IDs, not Compose TextStyles, so they cannot be passed to
 * Text directly.
 */
val DefaultTextStyle  = R.style.body
val DefaultTitleStyle  = R.style.subheading

@Composable
fun LabelRow(title:String, value:String, @StringRes accessoryId: Int = 0,modifier: Modifier = Modifier) {
    // Padding comes before height, so the 20dp height applies inside the 10dp padding and the row
    // takes 40dp in total.
    Row(modifier = modifier
        .padding(10.dp)
        .height(20.dp),verticalAlignment = Alignment.CenterVertically){
        Text(text = title,style = MaterialTheme.typography.subtitle1,)
        // A weighted Spacer takes all leftover width, which pushes the value and icon to the row's
        // end.
        Spacer(Modifier.weight(1f))
        Text(text = value,style = MaterialTheme.typography.body1 )
        // accessoryId names a FontAwesome glyph string; 0 means no icon
        if (accessoryId != 0){
            val context = LocalContext.current
            // The glyph string, a 24 size and the primary color as an ARGB int go to
            // FontAwesomeManager, and the resulting drawable is wrapped as a Painter for Image.
            val painter = rememberDrawablePainter(drawable = FontAwesomeManager.image(context,stringResource(accessoryId),24, MaterialTheme.colors.primary.toArgb()) )
            Image(
                modifier = Modifier
                    .width(24.dp)
                    .height(24.dp),
                painter = painter,
                contentDescription = "Info",
                contentScale = ContentScale.Crop
            )
        }


    }
}

@Composable
fun DefaultLabel(){
    Column {
        // The default accessoryId of 0 renders this row without an icon.
        LabelRow("Title","value")
        LabelRow("Title","value",R.string.fa_address_card)
    }
}
