/*
 * Tests BusRouteActivity with a location fix from "baidu.location.*" properties and fine location
 * permission granted. A ComponentActivity host starts the route screen, either through
 * BusRouteActivity.start or by tapping a card in AddressSection. openStarted then launches the
 * intent that the host's shadow recorded. Tests pick a tab by its label and assert the route
 * texts. The location manager's singleton is cleared by reflection before and after each test, so
 * a fix never carries over between tests.
 */
package com.p.a_b.bus

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.transit.bus.repository.AddressInfo
import com.app.transit.bus.repository.AddressType
import com.app.transit.bus.repository.TransportMode
import com.app.transit.bus.viewmodel.AddressViewmodel
import com.p.a_b.bus.ui.AddressSection
import com.p.a_b.bus.utils.BaiduLocationManager
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The route screen with the device fixed at 天安门 (39.9087, 116.3975). */
@RunWith(AndroidJUnit4::class)
class BusRouteActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /** Stands for the screen a place card sits on. */
    private val host by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Each key is prefixed with "baidu.location." when it is set and cleared.
     */
    private val fix = mapOf("latitude" to "39.9087", "longitude" to "116.3975", "city" to "北京市")
    private lateinit var screen: ActivityScenario<BusRouteActivity>

    /**
     * Nulling the private static instance makes the next use build a new manager that reads the
     * current properties.
     */
    private fun resetLocation() = BaiduLocationManager::class.java.getDeclaredField("instance")
        .apply { isAccessible = true }.set(null, null)

    @Before
    fun setUp() {
        resetLocation()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        fix.forEach { (key, value) -> System.setProperty("baidu.location.$key", value) }
    }

    @After
    fun tearDown() {
        fix.keys.forEach { System.clearProperty("baidu.location.$it") }
        resetLocation()
    }

    /** Launches the screen the way the host activity just asked for. */
    private fun openStarted() {
        // nextStartedActivity removes the intent it returns, so only the most recent start is
        // launched here.
        screen = ActivityScenario.launch(shadowOf(host).nextStartedActivity)
        compose.waitForIdle()
    }

    /** Opens the screen to a place, as a place card does, with no tab chosen. */
    private fun openTo(name: String, latitude: Double, longitude: Double) {
        // start is given the host as its context, and the shadow records the intent it starts.
        BusRouteActivity.start(host, latitude, longitude, name)
        openStarted()
    }

    private fun tab(label: String) = compose.onNodeWithText(label).performClick()

    private fun shown(text: String) = compose.onNodeWithText(text).assertExists()

    @Test
    fun homeCardOpensRoutesFromMyLocationInTheSavedMode() {
        val addresses = AddressViewmodel(app)
        addresses.setAddress(AddressType.HOME, AddressInfo(39.9163, 116.3972, "故宫博物院"))
        addresses.setTransportMode(TransportMode.CYCLING)
        // AddressSection is composed directly on the host, with the same launcher passed for each
        // of its three launcher parameters.
        host.setContent {
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
            AddressSection(addresses, "北京", launcher, launcher, launcher)
        }
        compose.onNodeWithText("故宫博物院").performClick()
        openStarted()
        shown("我的位置")
        shown("骑行路线")
        // Route from the fix to the saved home, in the cycling mode saved above.
        shown("全程845米")
    }

    @Test
    fun eachTabListsItsRoutes() {
        // The screen opens with no tab chosen, so each test taps a tab before asserting routes.
        openTo("北京西站", 39.895, 116.322)
        tab("公交")
        shown("52路 · 天安门东上车"); shown("3站"); shown("2元")
        tab("驾车")
        shown("全程6.6公里"); shown("打车约21元")
        tab("骑行")
        shown("骑行路线"); shown("约27分钟")
        tab("步行")
        shown("步行路线"); shown("约1小时20分钟")
    }

    @Test
    fun swapExchangesTheEndsAndTheRoutesFollow() {
        openTo("北京西站", 39.895, 116.322)
        tab("公交")
        compose.onNodeWithContentDescription("交换位置").performClick()
        compose.waitForIdle()
        shown("52路 · 北京西站上车")
        // recreate destroys the activity and builds it again, and the swapped ends and chosen tab
        // are asserted once more afterwards.
        screen.recreate() // as on rotation: the chosen tab and ends stay
        compose.waitForIdle()
        shown("52路 · 北京西站上车")
    }

    @Test
    fun newEndPickedInTheSearchChangesTheRoutes() {
        openTo("北京西站", 39.895, 116.322)
        tab("公交")
        compose.onNodeWithText("北京西站").performClick()
        // The result is delivered to the route activity itself, since that activity started the
        // search when the end was tapped.
        screen.onActivity { activity ->
            val search = shadowOf(activity).nextStartedActivityForResult
            // The picked place carries a name, coordinates and is_from_location set to false.
            val picked = Intent().putExtra("location_name", "王府井百货").putExtra("latitude", 39.914)
                .putExtra("longitude", 116.411).putExtra("is_from_location", false)
            shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, picked)
        }
        compose.waitForIdle()
        shown("王府井百货")
        shown("2路 · 天安门东上车")
        // The route that was shown before the new end was picked is gone.
        compose.onNodeWithText("52路 · 天安门东上车").assertDoesNotExist()
    }

    @Test
    fun noBusLineBetweenTheEndsGivesNoTransitRoute() {
        openTo("颐和园", 39.999, 116.275)
        tab("公交")
        // The transit tab shows no node described as an arrow between these ends, and the driving
        // tab shows exactly one.
        compose.onAllNodesWithContentDescription("箭头").assertCountEquals(0)
        tab("驾车")
        compose.onAllNodesWithContentDescription("箭头").assertCountEquals(1)
    }
}
