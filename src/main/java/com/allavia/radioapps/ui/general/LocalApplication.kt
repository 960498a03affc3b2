/*
 * Holds the running Application as a static context from onCreate until onTerminate, for helpers
 * such as Messages that have no context of their own.
 */
package com.allavia.radioapps.ui.general

import android.app.Application
import android.content.Context

open class LocalApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    override fun onTerminate() {
        context = null
        super.onTerminate()
    }

    companion object {
        var context: Context? = null
            private set
    }
}
