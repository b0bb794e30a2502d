package com.p.a_b.http

import android.content.Context
import android.os.Handler
import android.os.Looper

/** Runs action on the main thread once its queue has nothing else to do. */
fun doOnMainThreadIdle(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post {
        Looper.myQueue().addIdleHandler {
            action()
            false
        }
    }
}

/** The manifest's versionName. */
fun getVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
