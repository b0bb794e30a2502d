/*
 * Hands the application context to NewSharePreferenceUtils once, before any activity starts.
 */
package com.p.a_b

import android.app.Application
import com.shared.preferences.NewSharePreferenceUtils

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        NewSharePreferenceUtils.context = this
    }
}
