package com.allavia.radioapps

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.allavia.radioapps.stubs.FormServer
import com.allavia.radioapps.stubs.StationServer
import com.allavia.radioapps.ui.compose.models.model
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app the way Android does (MainApplication, then MainActivity) with the stand-ins from
 * stubs/ on this machine, and writes what MainActivity shows to target/start-screenshot.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        StationServer().start()
        FormServer().start()
        val activity = AppHost.launch()
        AppHost.runUntil { model.dataLoaded.value }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start-screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${activity.getString(R.string.appName)}; screenshot in target/start-screenshot.png")
    }
}
