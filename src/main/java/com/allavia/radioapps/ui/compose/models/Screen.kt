/*
 * Defines the app's navigation destinations. Each one pairs a route string with a title resource,
 * an icon-font string resource and an optional Material icon vector. As a sealed class, its seven
 * objects are the complete set that a when expression over Screen must cover.
 */
package com.allavia.radioapps.ui.compose.models

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MailOutline
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material.icons.filled.Web
import androidx.compose.ui.graphics.vector.ImageVector
import com.allavia.radioapps.R

/**
 * iconId is a string resource, not a drawable. icon defaults to null, though each object here
 * passes a vector.
 */
sealed class Screen(
    val route: String,
    @StringRes val resourceId: Int,
    @StringRes val iconId: Int,
    val icon: ImageVector? = null) {

    object Listen: Screen("listen",
        R.string.title_listen,
        R.string.fa_volume_up,
        Icons.Filled.VolumeUp)
    /**
     * The route is request, not contact, so navigating to this screen by route must use that
     * string.
     */
    object Contact: Screen("request",
        R.string.title_contact,
        R.string.fa_envelope,
        Icons.Filled.MailOutline
    )
    object News: Screen("news",
        R.string.title_news,
        R.string.fa_newspaper_o,
        Icons.Filled.Article
    )
    object Info: Screen("info",
        R.string.title_about,
        R.string.fa_info,
        Icons.Filled.Info
    )
    /**
     * Both icon forms here are question icons, and the title resource is the power title.
     */
    object Power: Screen("power",
        R.string.title_power,
        R.string.fa_question_circle,
        Icons.Filled.QuestionAnswer
    )
    object Settings: Screen("settings",
        R.string.title_settings,
        R.string.fa_gears,
        Icons.Filled.Settings
    )
    object Website: Screen("website",
        R.string.title_website,
        R.string.fa_globe,
        Icons.Filled.Web
    )
}
