/*
 * Builds the app's main screen: a themed scaffold with a header, a bottom tab bar and a navigation
 * host that share one NavHostController. Station info, sponsor and load state come from the shared
 * `model` flows, and they decide which tabs appear: Listen always, then Contact, News and
 * Settings. The player-service LiveData and lifecycle owner are kept in top-level variables so
 * that the Listen route can reach them, so MainView must run before that route is composed. The
 * helpers below show the sponsor dialog, navigate back towards the start destination, and open the
 * station website.
 */
package com.allavia.radioapps.ui.compose.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.allavia.radioapps.MainActivity
import com.allavia.radioapps.media.ExoPlayerService
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.compose.models.Screen
import com.allavia.radioapps.ui.compose.models.model
import com.allavia.radioapps.ui.compose.theme.RadioTheme
import com.allavia.radioapps.ui.fragments.SponsorCardFragment

/**
 * Reassigned on every MainView composition. Reading either variable before the first MainView call
 * throws UninitializedPropertyAccessException.
 */
lateinit var mServiceData: LiveData<ExoPlayerService?>
lateinit var mOwner: LifecycleOwner

@Composable
fun MainView(serviceData: LiveData<ExoPlayerService?>, owner: LifecycleOwner) {
    mServiceData = serviceData
    mOwner = owner
    val navController = rememberNavController()

    val station = model.stationInfo.collectAsState().value
    val sponsor = model.sponsor.collectAsState().value
    val loaded = model.dataLoaded.collectAsState()

    // For example, with the contact tab enabled and a twitterURL of "x", the tabs are Listen,
    // Contact, News, Settings. If station is null or twitterURL is empty, News is left out.
    var screens: List<Screen> = listOf(Screen.Listen)
    if(model.showContactTab) {
        screens = screens + Screen.Contact
    }
    station?.twitterURL?.let {
        if (it.isNotEmpty()) {
            screens = screens + Screen.News
        }
    }
    screens = screens + Screen.Settings

    // Show the sponsor card once the station data has loaded
    if (loaded.value == true && sponsor != null) {
        // Keyed on model, so the sponsor card is shown once when this condition first holds, not
        // on every recomposition. If the condition turns false and later true again, the effect
        // re-enters composition and shows the card again.
        DisposableEffect(model) {
            SponsorTapped(sponsor)
            onDispose { }
        }
    }

    RadioTheme() {
        Scaffold(bottomBar = {
            BottomNavigation(navController, screens)
        }) { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .background(MaterialTheme.colors.background)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AppHeader()
                NavigationGraph(navController = navController, screens)
            }
        }
    }
}

/**
 * Shows a new SponsorCardFragment tagged "sponsor". Nothing happens if MainActivity.mainActivity
 * or its fragment manager is null.
 */
fun SponsorTapped(sponsor: StationData.Sponsor) {
    val fragment = SponsorCardFragment()
    fragment.sponsor = sponsor
    MainActivity.mainActivity?.supportFragmentManager?.let {
        fragment.show(it.beginTransaction(), "sponsor")
    }
}

@Composable
fun BottomNavigation(navController: NavHostController, screens: List<Screen>) {
    BottomNavigation(backgroundColor = MaterialTheme.colors.primary, contentColor = MaterialTheme.colors.primaryVariant) {
        // Observing the back-stack entry as state makes the bar recompose whenever the destination
        // changes, which keeps the selected tab current.
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        val currentDestination = navBackStackEntry?.destination

        screens.forEach { screen ->
            val isSelected = currentDestination?.hierarchy?.any { it.route == screen.route } ?: false
            BottomNavigationItem(
                selected = isSelected,
                onClick = {
                    navController.navigate(screen.route) {
                        // Popping to the start destination with saveState stops the back stack
                        // from growing on each tab switch. launchSingleTop prevents a duplicate
                        // copy when the current tab is tapped again. restoreState brings back the
                        // saved state of the chosen tab.
                        popUpTo(navController.graph.findStartDestination().id) {
                            saveState = true
                        }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = {
                    if (screen.icon != null) {
                        Icon(screen.icon, contentDescription = stringResource(screen.resourceId), tint = MaterialTheme.colors.primaryVariant)
                    } else {
                        Icon(FontAwesomePainter(screen.iconId), contentDescription = stringResource(screen.resourceId), tint = MaterialTheme.colors.primaryVariant)
                    }
                },
                label = { Text(text = stringResource(screen.resourceId), color = MaterialTheme.colors.primaryVariant) },
                selectedContentColor = MaterialTheme.colors.primaryVariant,
                unselectedContentColor = MaterialTheme.colors.primaryVariant,
            )
        }
    }
}


@Composable
fun NavigationGraph(navController: NavHostController, screens: List<Screen>) {
    // Info and Power get routes here even though MainView never adds them to the tab list, so they
    // can be opened only by navigating to their routes.
    NavHost(navController,
        startDestination = Screen.Listen.route) {
        composable(Screen.Listen.route) {
            ListenView(mServiceData, mOwner, navController)
        }
        composable(Screen.Info.route) {
            AboutView()
        }
        composable(Screen.Power.route) {
            PowerHelpView()
        }
        composable(Screen.Settings.route) {
            SettingsView()
        }
        composable(Screen.News.route) {
            NewsView()
        }
        composable(Screen.Contact.route) {
            // The Contact view's callback moves the user to Settings through Navigate.
            RequestView(navController) { Navigate(navController, Screen.Settings.route) }
        }
    }
}

/**
 * Unlike a tab click, this sets neither launchSingleTop nor restoreState. Navigating to the route
 * that is already on top adds another copy, and any state saved for that route is not restored.
 */
fun Navigate(controller: NavHostController, route: String) {
    controller.navigate(route) {
        popUpTo(controller.graph.findStartDestination().id) {
            saveState = true
        }
    }
}

/**
 * Does nothing when the website is null. startActivity throws ActivityNotFoundException if no app
 * handles ACTION_VIEW for the URI.
 */
fun showWebsite(context: Context) {
    RadioServiceManager.shared.website?.let {
        val browserIntent = Intent(Intent.ACTION_VIEW).setData(
            Uri.parse(it)
        )
        context.startActivity(browserIntent)
    }
}
