/*
 * Builds an About screen in Compose from the shared `model` and an HTML asset. Rows for phone,
 * website and donations appear only when their values are non-null. Tapping a row starts a phone
 * call or a view intent. Below the rows sits an HTML statement whose placeholders are filled from
 * `RadioServiceManager`'s about text and the app name.
 */
package com.allavia.radioapps.ui.compose.components

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allavia.radioapps.MainActivity
import com.allavia.radioapps.R
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.compose.form.HtmlRow
import com.allavia.radioapps.ui.compose.form.LabelRow
import com.allavia.radioapps.ui.compose.models.model
import java.io.InputStream
import kotlin.text.Charsets

/**
 * Composable only because it reads `LocalContext`. It returns an empty string when `assets` is
 * null or when opening or reading the file throws.
 */
@Composable fun html(dataFileName: String): String {
    val context = LocalContext.current
    try {
        /**
         * Reads the asset file and fills in the statement and station name.
         */
        context.assets?.let {
            val stream: InputStream = it.open(dataFileName)
            val size: Int = stream.available()
            val buffer = ByteArray(size)
            stream.read(buffer)
            stream.close()
            // byte buffer into a string
            val result = String(buffer, Charsets.UTF_8)
            val defaultStatement: String =
                context.getString(R.string.about_statement)
            val statement: String? = RadioServiceManager.shared.about
            // Every "[Statement]" is replaced with the service's about text. A null or empty about
            // text falls back to the `about_statement` resource.
            return result.replace(
                "[Statement]",
                if (statement == null || statement.isEmpty()) defaultStatement else statement
            )
                .replace("[StationName]", context.getString(R.string.appName))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

@Composable
fun AboutView() {
    // The website is collected as state, so its row recomposes when the flow emits. The phone
    // number and donations URL are read as plain values on each composition.
    val website = model.website.collectAsState().value
    val phoneNumber = model.phoneNumber
    val donationsURL = model.donationsURL
    val context = LocalContext.current

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        phoneNumber?.let {
            LabelRow(
                stringResource(R.string.call_title),
                it,
                modifier = Modifier.clickable {
                    call(context, phoneNumber)
                }
            )
        }
        website?.let {
            LabelRow(
                stringResource(R.string.website_title),
                website,
                modifier = Modifier.clickable {
                    open(context, website)
                }
            )
        }
        donationsURL?.let {
            LabelRow(
                stringResource(R.string.donations_title),
                donationsURL,
                modifier = Modifier.clickable {
                    open(context, donationsURL)
                }
            )
        }
        // The asset is reread on every recomposition of this view.
        HtmlRow(html("html/statement.html"), modifier = Modifier.padding(20.dp))
    }
}

private fun call(context: Context, number: String) {
    // The trim drops spaces and control characters at both ends, so " 5551234 " becomes
    // "tel:5551234".
    val callUrl: String = "tel:" + number.trim { it <= ' ' }
    val intent = Intent(android.content.Intent.ACTION_CALL)
    intent.data = Uri.parse(callUrl)

    // Without `CALL_PHONE` the call is not placed; permission is only requested with code 10, so
    // the user must tap again once it is granted.
    if (context.checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
        // If `mainActivity` is null, neither a request nor a call happens.
        MainActivity.mainActivity?.requestPermissions(
            arrayOf(android.Manifest.permission.CALL_PHONE), 10
        )
    } else {
        context.startActivity(intent)
    }
}
fun open(context: Context, website: String) {
    val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(website))
    // `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work even when the context is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
