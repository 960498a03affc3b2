package com.allavia.radioapps

import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.allavia.radioapps.media.ExoPlayerService
import com.allavia.radioapps.stubs.FormServer
import com.allavia.radioapps.stubs.StationServer
import com.allavia.radioapps.ui.compose.models.AppViewModel
import com.allavia.radioapps.ui.compose.models.model
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import sun.misc.Unsafe
import java.io.File

/**
 * Starts the stand-ins and the app as StartApp does. The station data that the stand-in serves is a
 * copy that a test may edit.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()

    lateinit var station: StationServer
    lateinit var form: FormServer

    @Before
    fun startStandIns() {
        File("stubs/server/files").copyRecursively(folder.root)
        station = StationServer(folder.root).start()
        form = FormServer().start()
    }

    @After
    fun stopStandIns() {
        station.close()
        form.close()
    }

    /** Edits the station data that the stand-in serves. */
    fun editStation(edit: (String) -> String) {
        val file = File(folder.root, "json/data.json")
        file.writeText(edit(file.readText()))
    }

    /** Starts the app as a new process would, and waits for its station data. */
    fun launch(): MainActivity {
        freshModel()
        val activity = AppHost.launch()
        compose.waitUntil(20_000) { model.dataLoaded.value }
        return activity
    }

    /** Each test's app has its own service, so the process-wide model is made anew for it. */
    private fun freshModel() {
        val field = Class.forName("com.allavia.radioapps.ui.compose.models.AppModelKt").getDeclaredField("model")
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), AppViewModel())
    }

    /** Starts the app and waits until MainActivity holds ExoPlayerService. */
    fun launchWithPlayer(): ExoPlayerService {
        val activity = launch()
        compose.waitUntil(5_000) { activity.getExoPlayerService() != null }
        return activity.getExoPlayerService()!!
    }

    fun latestToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text_toast)?.text?.toString()
}
