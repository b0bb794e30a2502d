package com.p.a_b

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Test helpers: a tab's fragment in a plain FragmentActivity, and the pages it starts. */
object TabHost {
    private val opened = mutableListOf<ActivityController<out Activity>>()

    private fun <T : Activity> open(controller: ActivityController<T>): T = controller.setup().also { opened += it }.get()

    /** Destroys what the test opened, so nothing of it (a blinking cursor) runs on into the next test. */
    fun closeAll() {
        opened.asReversed().forEach { it.pause().stop().destroy() }
        opened.clear()
        shadowOf(Looper.getMainLooper()).idle() // lets what the closing posted run before the looper is reset
    }

    fun host(fragment: Fragment): FragmentActivity {
        val activity = open(Robolectric.buildActivity(FragmentActivity::class.java))
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /** Starts, as the system would, the activity host last asked for. */
    @Suppress("UNCHECKED_CAST")
    fun openStarted(host: Activity): Activity {
        val intent = shadowOf(host).nextStartedActivity
        val page = Class.forName(intent.component!!.className) as Class<Activity>
        return open(Robolectric.buildActivity(page, intent))
    }

    fun <T : View> findView(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) findView(view.getChildAt(i), type)?.let { return it }
        return null
    }
}
