/*
 * Checks the navigation, nearby and VR tabs against a fixed location fix that is given through
 * "baidu.location.*" system properties. The map tests assert that the map centre equals those same
 * coordinates. Each test grants or denies both location permissions on the shadow application,
 * then hosts a fragment through show, which keeps only one host activity alive at a time. The map
 * centre is found by walking the view tree for a MapView. Taps are checked through the intents
 * that the Robolectric shadow records.
 */
package com.p.a_b

import android.Manifest
import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.transit.bus.repository.AddressInfo
import com.app.transit.bus.repository.AddressType
import com.app.transit.bus.viewmodel.AddressViewmodel
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.p.a_b.bus.BusMapSearchActivity
import com.p.a_b.bus.BusRouteActivity
import com.p.a_b.bus.BusSearchActivity
import com.p.a_b.bus.utils.BaiduLocationManager
import com.p.a_b.weather.WeatherWebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import travel.TravelDestinations

@RunWith(AndroidJUnit4::class)
class LocationTabsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Fine and coarse location are always granted or denied together.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * Assigned by show; tearDown destroys it, so every test must call show at least once, and each
     * one here does.
     */
    private lateinit var host: ActivityController<FragmentActivity>

    @Before
    fun setUp() {
        // The manager caches its fix in a process-wide singleton: each test starts with a new one.
        BaiduLocationManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The map assertions below expect exactly these coordinates, 39.9087 and 116.3975.
        System.setProperty("baidu.location.latitude", "39.9087")
        System.setProperty("baidu.location.longitude", "116.3975")
        System.setProperty("baidu.location.city", "北京市")
    }

    @After
    fun tearDown() {
        // Cleared so that later test classes in the same process do not see this fix.
        listOf("latitude", "longitude", "city").forEach { System.clearProperty("baidu.location.$it") }
        host.pause().stop().destroy()
    }

    /** Hosts [fragment] in a plain FragmentActivity, as the app's tab host does (closing the last host). */
    private fun show(fragment: Fragment): FragmentActivity {
        // The previous host is destroyed before a new one is built. On the first call the property
        // is still uninitialized, so this step is skipped.
        if (::host.isInitialized) host.pause().stop().destroy()
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // commitNow attaches the fragment synchronously, so its view exists by the time the
        // activity is returned.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return host.get()
    }

    /**
     * Depth-first search that returns the centre of the first MapView found. If the tree holds no
     * map it returns null, and the equality assertions then fail.
     */
    private fun View.mapCenter(): LatLng? = when (this) {
        is MapView -> center
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).mapCenter() }
        else -> null
    }

    private fun waitForMap(activity: FragmentActivity): LatLng? {
        // Lets composition and pending main-thread work settle before the view tree is searched
        // for the map.
        compose.waitForIdle()
        return activity.window.decorView.mapCenter()
    }

    @Test
    fun naviTabShowsMapOnFixAndSavedAddressOpensRoute() {
        // Permission is granted before the fragment is hosted, so the tab starts in its located
        // state rather than showing the prompt.
        shadowOf(app).grantPermissions(*permissions)
        // Stores a home address through the view model, and the tab shows its name as a tappable
        // entry.
        AddressViewmodel(app).setAddress(AddressType.HOME, AddressInfo(39.9163, 116.3972, "故宫博物院"))
        val activity = show(NaviFragment())
        assertEquals(LatLng(39.9087, 116.3975), waitForMap(activity))
        compose.onNodeWithText("故宫博物院").performClick()
        // The route page receives the saved place's name as "destination_name".
        val route = shadowOf(activity).nextStartedActivity
        assertEquals(BusRouteActivity::class.java.name, route.component?.className)
        assertEquals("故宫博物院", route.getStringExtra("destination_name"))
    }

    @Test
    fun naviSearchBarOpensPlaceSearch() {
        shadowOf(app).grantPermissions(*permissions)
        val activity = show(NaviFragment())
        compose.onNodeWithText("搜索地点").performClick()
        assertEquals(BusSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun nearbyRowListsPlacesNearestFirstWithDistances() {
        shadowOf(app).grantPermissions(*permissions)
        val activity = show(NearbyFragment())
        // Tapping a nearby category starts the map search with an intent. Launching that intent
        // shows the places list.
        compose.onNodeWithText("超市购物").performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BusMapSearchActivity::class.java.name, started.component?.className)
        ActivityScenario.launch<BusMapSearchActivity>(started).use {
            compose.waitForIdle()
            // Every node whose text contains "km" becomes "first text, space, last text", for
            // example "物美超市(前门店) 1.1km". The expected list is ordered nearest first.
            val rows = compose.onAllNodesWithText("km", substring = true).fetchSemanticsNodes()
                .map { it.config[SemanticsProperties.Text].let { text -> "${text.first()} ${text.last()}" } }
            assertEquals(listOf("物美超市(前门店) 1.1km", "王府井百货 1.3km"), rows)
        }
    }

    @Test
    fun vrTabPromptsWithoutPermissionElseShowsMapAndDestinationOpensItsPage() {
        // Denied first, so the first hosted VR tab shows the "开启定位" prompt.
        shadowOf(app).denyPermissions(*permissions)
        show(VRFragment())
        compose.onNodeWithText("开启定位").assertExists()
        shadowOf(app).grantPermissions(*permissions)
        // After the grant a new host is built, and this time the map appears with the fixed
        // centre.
        val activity = show(VRFragment())
        assertEquals(LatLng(39.9087, 116.3975), waitForMap(activity))
        // The assertions are written against whatever entry comes first in TravelDestinations, so
        // they do not depend on its contents.
        val destination = TravelDestinations.first()
        compose.onNodeWithText(destination.name).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WeatherWebViewActivity::class.java.name, page.component?.className)
        assertEquals(destination.name, page.getStringExtra("title"))
        assertEquals(destination.url, page.getStringExtra("url"))
    }

    @Test
    fun withoutPermissionBothTabsPromptAndGrantingLoadsMap() {
        // Each fragment is first hosted without permission. Permission is then granted within the
        // same activity.
        for (fragment in listOf(NaviFragment(), NearbyFragment())) {
            shadowOf(app).denyPermissions(*permissions)
            val activity = show(fragment)
            compose.onNodeWithText("开启定位").assertExists()
            shadowOf(app).grantPermissions(*permissions)
            // Pausing and resuming the host after the grant, without recreating it, is what the
            // tab has to react to for the map to load and the prompt to disappear.
            host.pause().resume()
            assertEquals(LatLng(39.9087, 116.3975), waitForMap(activity))
            compose.onNodeWithText("开启定位").assertDoesNotExist()
        }
    }
}
