package com.p.a_b

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import org.junit.rules.ExternalResource

/**
 * State written outside composition (a network answer, a scroll range) is applied by Compose on
 * AndroidUiDispatcher.Main, which an earlier test in the same Robolectric sandbox can leave stopped;
 * the writes then never apply and the screen never gets idle. This applies them from a plain
 * main-looper handler instead, which the compose rule idles. Goes outside the compose rule.
 */
class SnapshotApplyRule : ExternalResource() {
    private var observer: ObserverHandle? = null

    override fun before() {
        Snapshot.sendApplyNotifications()
        val main = Handler(Looper.getMainLooper())
        observer = Snapshot.registerGlobalWriteObserver { main.post { Snapshot.sendApplyNotifications() } }
    }

    override fun after() {
        observer?.dispose()
    }
}
