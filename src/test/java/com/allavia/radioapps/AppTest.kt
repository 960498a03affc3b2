package com.allavia.radioapps

import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.DialogFragment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.allavia.radioapps.media.ExoPlayerService
import com.allavia.radioapps.remoteform.ui.viewmodel.FormViewModelFactory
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Modifier

/**
 * Starts the stand-ins and the app as StartApp does. The station data that the stand-in serves is a
 * copy that a test may edit.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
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

    /**
     * Starts the app as a new process would, and waits for its station data. Unless asked to keep it,
     * the sponsor card that then opens is closed, as a listener would close it.
     */
    fun launch(keepSponsorCard: Boolean = false): MainActivity {
        freshModels()
        val activity = AppHost.launch()
        AppHost.runUntil { model.dataLoaded.value }
        compose.waitForIdle()
        if (!keepSponsorCard) (activity.supportFragmentManager.findFragmentByTag("sponsor") as? DialogFragment)?.dismiss()
        compose.waitForIdle()
        return activity
    }

    fun tab(name: String) = compose.onNode(hasText(name) and hasContentDescription(name)).performClick()

    fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Each test's app has its own service, while the process-wide models outlive the test: the app's
     * model takes the state of one made anew, and the form models are dropped, as in a new process.
     */
    private fun freshModels() {
        val fresh = AppViewModel()
        AppViewModel::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.forEach {
            it.isAccessible = true
            it.set(model, it.get(fresh))
        }
        val forms = FormViewModelFactory::class.java.getDeclaredField("models").apply { isAccessible = true }
        (forms.get(null) as MutableMap<*, *>).clear()
    }

    /** Starts the app and waits until MainActivity holds ExoPlayerService. */
    fun launchWithPlayer(): ExoPlayerService {
        val activity = launch()
        AppHost.runUntil { activity.getExoPlayerService() != null }
        return activity.getExoPlayerService()!!
    }

    fun latestToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.text_toast)?.text?.toString()
}
