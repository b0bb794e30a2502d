/*
 * Checks how MapNearbyViewModel's search ends under three location conditions, and checks
 * DistanceUtils' numbers. The fix comes from baidu.location.* system properties, and Robolectric
 * grants or denies the permission. setUp resets the location manager singleton and sets a fix at
 * the same point as tiananmen in the route tests. tearDown clears the properties so later tests
 * start without them.
 */
package com.app.transit.bus.viewmodel

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.p.a_b.bus.utils.BaiduLocationManager
import com.p.a_b.bus.utils.DistanceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MapNearbyViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        // Clearing the singleton makes each test's manager pick up the properties set just after.
        BaiduLocationManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        System.setProperty("baidu.location.latitude", "39.9087")
        System.setProperty("baidu.location.longitude", "116.3975")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() = listOf("latitude", "longitude", "type").forEach { System.clearProperty("baidu.location.$it") }

    private fun searched(keyword: String): MapNearbyState {
        val viewModel = MapNearbyViewModel(app)
        viewModel.search(keyword)
        // Runs several idle rounds, because work run while idling may post more work to the
        // looper.
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
        return viewModel.searchStateFlow.value
    }

    @Test
    fun searchEndsWithItsErrorOrEmptyResults() {
        val noPlace = searched("不存在的地方")
        assertFalse(noPlace.isSearching)
        assertTrue(noPlace.searchResults.isEmpty())
        // With a fix and no places found, locationError stays empty rather than carrying a
        // message.
        assertEquals("", noPlace.locationError)

        BaiduLocationManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Resets the singleton again so the type property set next reaches a new manager; with it,
        // the search reports 定位失败.
        System.setProperty("baidu.location.type", "167")
        assertEquals("定位失败", searched("超市").locationError)

        // Denying the permission afterwards makes locationError name the missing permission and
        // turns hasPermission false.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val denied = searched("超市")
        assertEquals("需要定位权限", denied.locationError)
        assertFalse(denied.hasPermission)
    }

    @Test
    fun distancesAreGreatCircleMetresFormattedByKilometre() {
        // One degree of latitude is about 111.2 km.
        assertEquals(111195.0, DistanceUtils.calculateDistance(39.0, 116.0, 40.0, 116.0), 1.0)
        // 999.9 is below 1000, and toInt truncates it to 999 rather than rounding up to 1000.
        assertEquals("999m", DistanceUtils.formatDistance(999.9))
        // 1234 m is 1.234 km, which "%.1f" prints as 1.2.
        assertEquals("1.2km", DistanceUtils.formatDistance(1234.0))
    }
}
