/*
 * Builds MainActivity and checks that it starts on the navigation fragment. It then clicks each
 * bottom tab label and checks that main_container holds a visible fragment of the expected type.
 */
package com.p.a_b

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.p.a_b.common.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @Test
    fun startsOnNavigationAndEachTabShowsItsFragment() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A local function, so each check re-reads the fragment that main_container currently
        // holds.
        fun shown(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.main_container)
        assertTrue(shown() is NaviFragment)
        // The navigation tab comes last, so the loop leaves the activity back on its starting tab
        // after visiting every other one; mapOf keeps this order.
        val expected = mapOf("附近" to NearbyFragment::class, "VR" to VRFragment::class, "攻略" to ViewpointFragment::class,
            "设置" to TravelSettingFragment::class, "导航" to NaviFragment::class)
        expected.forEach { (label, type) ->
            val found = ArrayList<View>()
            // FIND_VIEWS_WITH_TEXT also matches views whose text only contains the label, so the
            // next line keeps just an exact match. first throws if there is none.
            activity.window.decorView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT)
            found.first { (it as TextView).text == label }.performClick()
            // Idling the main looper runs the fragment transaction that the click posted, before
            // the container is inspected.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(label, type.isInstance(shown()))
            assertTrue(label, shown()!!.isVisible)
        }
    }
}
