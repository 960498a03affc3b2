/*
 * Prepares app-wide state at process start. Preferences are initialised first, then saved station
 * data and user details are loaded, with default objects used when nothing is stored. Both are
 * wrapped in a BasicRadioService, which is registered with RadioServiceManager. adjustFontScale
 * separately caps a configuration's font scale.
 */
package com.allavia.radioapps

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.WindowManager
import com.allavia.radioapps.model.StationData
import com.allavia.radioapps.model.UserDetails
import com.allavia.radioapps.service.BasicRadioService
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.general.AppPreferences
import com.allavia.radioapps.ui.general.LocalApplication

class MainApplication : LocalApplication() {

    companion object {

        var disableCrashlyticsKey = "disableCrashlytics";
    }

    /**
     * Makes sure the font scale is at most 1.0
     */
    fun adjustFontScale(configuration: Configuration) {

        // Caps the scale at 1.0 and makes scaledDensity equal density; for example, fontScale 1.3
        // on density 2.75 gives scaledDensity 2.75 instead of about 3.58. Scales at or below 1.0
        // are left alone.
        if (configuration.fontScale > 1.0) {

            configuration.fontScale = 1.0f

            val metrics: DisplayMetrics = getResources().getDisplayMetrics();
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.getDefaultDisplay().getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density

            getBaseContext().getResources()
                .updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Initialiser
      */
    override fun onCreate() {

        super.onCreate();

        // Make sure preferences are set up first
        AppPreferences.initialise(this);

        // Initialise the service
        val context = LocalApplication.context ?: return;
        // If LocalApplication.context is null, the method has already returned and
        // RadioServiceManager is never initialised.
        val stationData = StationData.load(context, "data", StationData::class.java);
        val data = stationData ?: StationData();

        val user = StationData.load(context, "user", UserDetails::class.java) ?: UserDetails();

        val service = BasicRadioService(data, user);
        RadioServiceManager.initialise(service);
    }


}
