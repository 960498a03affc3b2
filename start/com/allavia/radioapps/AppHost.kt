package com.allavia.radioapps

import android.content.ComponentName
import android.os.Looper
import com.allavia.radioapps.media.ExoPlayerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part of starting the app under Robolectric, which stands in for Android: Robolectric has
 * already run MainApplication.onCreate; this creates ExoPlayerService and hands its binder to the
 * bindService of MainActivity, as the system would, then launches MainActivity.
 */
object AppHost {

    fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(ExoPlayerService::class.java)
        val intent = ExoPlayerService.newIntent(app)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, ExoPlayerService::class.java), service.onBind(intent))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Runs the main looper, as Android would, until the condition holds. */
    fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
