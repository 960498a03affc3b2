/*
 * Hosts the app's Compose UI and binds to ExoPlayerService, republishing the bound service and its
 * player status through LiveData that MainView and others can observe. A static handle to the live
 * instance gives app-wide access to its context and lets setupColors restyle its window from
 * RadioServiceManager.shared. onCreate sets that handle before styling, binds the service, then
 * sets content and asks the model to load the station. The service itself arrives later,
 * asynchronously, through the connection callback.
 */
package com.allavia.radioapps

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.allavia.radioapps.media.ExoPlayerService
import com.allavia.radioapps.media.PlayerStatus
import com.allavia.radioapps.service.RadioServiceManager
import com.allavia.radioapps.ui.activity.FragmentActivity
import com.allavia.radioapps.ui.compose.components.MainView
import com.allavia.radioapps.ui.compose.models.model
import com.allavia.radioapps.ui.compose.theme.AppTheme

class MainActivity: FragmentActivity() {

    // Interface to make fragments

    protected interface FragmentSource {
        fun makeFragment(): Fragment;
    }

    // Class statics

    companion object {

        /**
         * Set in onCreate and cleared in onDestroy only if it still points to that instance. It is
         * null before the first activity is created, so every accessor below can yield null.
         */
        var mainActivity: MainActivity? = null;

        val mainContext: Context?
            get() { return mainActivity?.applicationContext }

        val context: Context?
            get() { return mainContext }

        // Set up colours etc
        fun setupColors() {

            // Check main activity is actually set
            val shared = RadioServiceManager.shared;
            // With no live activity the method returns without touching any window.
            val main = mainActivity ?: return;

            val window = main.window;

            // Clear/set flags
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Set colours
            window.statusBarColor = shared.barColor;
            AppTheme.setAppTheme(shared);
            main.navigation?.setBackgroundColor(shared.barColor);

            // Set colour state for icons
            val textColorStates = intArrayOf(
                shared.barIconColor,
                shared.barIconColor);

            // Each row pairs with the colour at the same index in textColorStates, and the
            // negative attribute means not checked. Both rows use barIconColor, so checked and
            // unchecked items share one text colour.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked), // unchecked
                intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)    // checked
            )

            // set the color
            val textColorList = ColorStateList(states, textColorStates)
            main.navigation?.setItemTextColor(textColorList);

            window.decorView.rootView.setBackgroundColor(shared.backgroundColor);
        }
    }


    // Properties

    fun getExoPlayerService(): ExoPlayerService? {
        return exoPlayerService;

    }
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    private var exoPlayerService: ExoPlayerService? = null;

    /**
     * Holds bindService's result first, then true on connect and false on disconnect; onDestroy
     * unbinds only when it is true.
     */
    var isServiceBound: Boolean = false;

    private var headerView: ComposeView? = null;

    private var navigation: BottomNavigationView? = null;

    /**
     * Maps a navigation menu item id to the source that builds its fragment.
     */
    private val fragments: HashMap<Int, FragmentSource> = HashMap();

    /**
     * Ids with no entry are ignored, yet the listener still returns true, which lets the item show
     * as selected.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->

        if (fragments.containsKey(item.itemId)) {

            val fragSource = fragments[item.itemId];
            if (fragSource != null) {

                // A new fragment is made on each selection; none is reused.
                val newFragment = fragSource.makeFragment();
                setFragment(newFragment);
            }
        }

        true;
    }

    private val _mediaLiveData = MutableLiveData<ExoPlayerService?>()
    val mediaLiveData: LiveData<ExoPlayerService?> = _mediaLiveData;

    private val _playerStatusLiveData = MutableLiveData<PlayerStatus?>()
    val playerStatusLiveData: LiveData<PlayerStatus?>
        get() { return _playerStatusLiveData }

    // Class methods



    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Set first so that context and setupColors can reach this instance.
        mainActivity = this;

        val shared = RadioServiceManager.shared;

        // Clear/set flags
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Set colours
        window.statusBarColor = shared.barColor;
        AppTheme.setAppTheme(shared);

        // Set colour state for icons
        val textColorStates = intArrayOf(
            shared.barIconColor,
            shared.barIconColor);

        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked), // unchecked
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)    // checked
        )

        // set the color
        val textColorList = ColorStateList(states, textColorStates)
        navigation?.setItemTextColor(textColorList);

        window.decorView.rootView.setBackgroundColor(shared.backgroundColor);

        // Binding completes later; until then mediaLiveData has no value.
        bindToService();

        val pm = this.applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
        pm?.let {
            if (!pm.isIgnoringBatteryOptimizations(this.applicationContext.packageName)) {

                // Only writes a message to standard output; no exemption is requested.
                System.out.print("Ignoring battery optimizations.");
            }
        }

        setContent {

            MainView(mediaLiveData, this)
        }

        // Load the station's data; MainView shows it once the model hears that it has loaded.
        model.updateStation();

    }

    override fun onDestroy() {

        super.onDestroy();

        // The static handle lets go of this activity, unless a newer one has taken it.
        if (mainActivity === this) mainActivity = null;

        // Binding was made on applicationContext, so the same context must unbind it.
        if (isServiceBound) {
            //Unbind the service when the activity is destroyed.
            this.applicationContext.unbindService(connection)
        }
    }

    /**
     * Open the radio website in a browser
     */
    fun showWebsite() {

        val shared = RadioServiceManager.shared;
        // With no configured website, no browser is opened.
        val address = shared.website ?: return;

        val website = Intent(Intent.ACTION_VIEW).setData(Uri.parse(address));
        startActivity(website);
    }

    /**
     * Bind to the audio service
     */
    fun bindToService() {

        // Binds only while no service reference is held.
        if (null == exoPlayerService) {

            val intent = ExoPlayerService.newIntent(this)
            // BIND_AUTO_CREATE starts the service if it is not already running.
            isServiceBound = applicationContext.bindService(intent, connection, BIND_AUTO_CREATE)
        }
    }

    /**
     * Manage the media player service
     */
    private val connection = object: ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The binder must be an ExoPlayerService.AudioServiceBinder; any other type makes this
            // cast throw.
            val myBinder = service as ExoPlayerService.AudioServiceBinder
            exoPlayerService = myBinder.getService()
            _mediaLiveData.value = exoPlayerService;
            isServiceBound = true;

            // Observed with this activity as lifecycle owner, so updates stop when it is
            // destroyed; each status is forwarded to playerStatusLiveData.
            exoPlayerService?.playerStatusLiveData?.observe(this@MainActivity
            ) {
                _playerStatusLiveData.value = it
                // A cancelled status pauses playback but leaves the service bound.
                if (it == PlayerStatus.cancelled) {
                    stopAudioService()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {

            isServiceBound = false
            // Cleared so that a later bindToService call binds again.
            exoPlayerService = null
        }
    }

    /**
     * Stop the audio service
     */
    private fun stopAudioService() {
        // Only pauses the player; the service is neither unbound nor stopped here.
        exoPlayerService?.pause()
    }
}
