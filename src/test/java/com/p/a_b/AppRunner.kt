/*
 * Launches MainActivity under Robolectric as a manual preview. Missing baidu.location.* properties
 * are filled with a default fix, the app is pointed at a local stub weather server through
 * weather.host, and location permissions are granted. Then the tab whose text matches -Dtab is
 * clicked, the UI is given time to settle, and the texts of both the Compose semantics tree and
 * the View tree are printed. The stub server is stopped in finally even when the launch or the tab
 * lookup throws.
 */
package com.p.a_b

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.weather.WeatherStubServer

/**
 * The README's start command (not part of the test run: surefire picks up no class of this name).
 * Starts the app under Robolectric with the local weather server, a location fix from settings and the
 * location permission granted, opens the tab named by -Dtab (导航, 附近, VR, 攻略, 设置), prints the screen's
 * text and, with -Drobolectric.graphicsMode=NATIVE, saves target/screen-<tab>.png.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp")
class AppRunner {
    /**
     * An empty compose rule launches no activity itself; ActivityScenario does that below, and the
     * rule only waits on and queries its Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val tab = System.getProperty("tab") ?: "导航"
        val defaults = mapOf("latitude" to "39.9087", "longitude" to "116.3975", "city" to "北京市",
            "address" to "北京市东城区东长安街", "district" to "东城区")
        // A value already given on the command line wins, and only missing keys take defaults. For
        // example, -Dbaidu.location.city=上海市 keeps 上海市 alongside the default coordinates.
        defaults.forEach { (key, value) -> System.setProperty("baidu.location.$key", System.getProperty("baidu.location.$key") ?: value) }
        // Set before the launch, so the property is already in place when MainActivity starts.
        System.setProperty("weather.host", WeatherStubServer.start())
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        try {
            val scenario = ActivityScenario.launch(MainActivity::class.java)
            scenario.onActivity { activity ->
                val found = ArrayList<View>()
                // With the text flag, only TextViews whose text contains tab are collected, so the
                // cast holds. first then keeps an exact match and throws if there is none.
                activity.window.decorView.findViewsWithText(found, tab, View.FIND_VIEWS_WITH_TEXT)
                found.first { (it as TextView).text == tab }.performClick()
            }
            // Twenty rounds of looper idling, a Compose wait and a 100 ms sleep, about 2 seconds,
            // let asynchronous loads such as the stub weather answers reach the screen.
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); compose.waitForIdle(); Thread.sleep(100) }
            // The unmerged tree gives each node its own text, so nested Text nodes are each
            // printed once instead of merged into a parent.
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::printTexts)
            scenario.onActivity { activity ->
                val decor = activity.window.decorView
                // Also prints classic View texts, such as the tab labels clicked above, which are
                // Views rather than Compose nodes.
                printTexts(decor)
                if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
                    // The bitmap matches the decor view, which the config qualifier sizes to 411dp
                    // by 1600dp so long screens fit whole.
                    val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
                    decor.draw(Canvas(bitmap))
                    File("target/screen-$tab.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("saved target/screen-$tab.png")
                }
            }
        } finally {
            WeatherStubServer.stop()
        }
    }

    /**
     * Walks the semantics tree depth-first, printing static text and then editable text in
     * brackets so field contents stand out.
     */
    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[${it.text}]") }
        node.children.forEach(::printTexts)
    }

    /**
     * Walks the view hierarchy depth-first, printing every TextView's text and recursing into each
     * ViewGroup's children in order.
     */
    private fun printTexts(view: View) {
        if (view is TextView) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
