/*
 * Drives BusRouteViewModel from a start and a destination to route lists and reads them back tab
 * by tab. plan sets the destination, then the start with autoRefresh off, then refreshes
 * explicitly and idles the main looper so the answers land before any assertion. Going by the
 * route types asserted below, tab 0 is transit, 1 is drive, 2 is ride and 3 is walk.
 */
package com.app.transit.bus.viewmodel

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.p.a_b.bus.utils.BaiduLocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class BusRouteViewModelTest {
    private val viewModel = BusRouteViewModel(ApplicationProvider.getApplicationContext())

    /** Plans from [from] to [to] and lets the searches answer. */
    private fun plan(from: Pair<Double, Double>?, to: Pair<Double, Double>) {
        viewModel.setDestination(to.first, to.second, "终点")
        // With autoRefresh off, only the explicit refresh below plans, so each plan call runs one
        // round of searches.
        viewModel.updateFromLocation("起点", from?.first, from?.second, autoRefresh = false)
        viewModel.refreshAllRoutes()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * selectTransportMode changes the view model's current tab as a side effect; routeItems then
     * returns that tab's list.
     */
    private fun routes(mode: Int): List<Any> = viewModel.run { selectTransportMode(mode); routeItems() }

    private fun titles(mode: Int) = routes(mode).map { (it as BusRoute).title() }

    /**
     * The two ends used by most tests; the direct routes below put them 6.6 km apart.
     */
    private val tiananmen = 39.9087 to 116.3975
    private val westStation = 39.895 to 116.322

    @Test
    fun swapExchangesTheEndsAndPlansTheOtherWay() {
        plan(tiananmen, westStation)
        // The swap plans again by itself, so the looper has to be idled before the results are
        // read.
        viewModel.swapLocations()
        idle()
        with(viewModel.uiState) {
            assertEquals(listOf("终点", "起点"), listOf(fromText(), toText()))
            assertEquals(listOf(westStation.first, tiananmen.first), listOf(fromLatitude(), toLatitude()))
            assertFalse(isFromEditable())
        }
        // After the swap, the transit route boards near the old destination.
        assertEquals(listOf("52路 · 北京西站上车"), titles(0))
    }

    @Test
    fun modeIndexOutsideTheTabsSelectsNoRoutes() {
        plan(tiananmen, westStation)
        // With both ends set, each of the four tabs holds exactly one route.
        assertEquals(listOf(1, 1, 1, 1), (0..3).map { routes(it).size })
        // Index -1 and index 4 lie outside the four tabs and yield empty lists rather than an
        // error.
        viewModel.setTransportMode(-1, false)
        assertTrue(viewModel.routeItems().isEmpty())
        viewModel.selectTransportMode(4)
        assertTrue(viewModel.routeItems().isEmpty())
    }

    @Test
    fun missingStartPlansNothing() {
        plan(tiananmen, westStation)
        // Planning again without a start clears the earlier result: the count drops to 0 and
        // loading ends.
        plan(null, westStation)
        assertEquals(0, viewModel.uiState.resultCount())
        assertFalse(viewModel.uiState.isLoading())
        // No fix: the start stays unset and says so.
        BaiduLocationManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        viewModel.useMyLocationAsStart()
        idle()
        assertEquals("定位失败，请选择起点", viewModel.uiState.fromText())
        assertEquals(0, viewModel.uiState.resultCount())
    }

    @Test
    fun directRoutesCoverTheDistanceAtEachModesSpeed() {
        plan(tiananmen, westStation)
        // The implied speeds over 6.6 km: driving in 14 minutes is about 28 km/h, riding in 27
        // minutes about 15 km/h, and walking in 80 minutes about 5 km/h.
        assertEquals(DriveRoute("约14分钟", "全程6.6公里", listOf(RouteTag(com.p.a_b.bus.TagType.COST, "打车约21元"))), routes(1)[0])
        assertEquals(RideRoute("约27分钟", "全程6.6公里"), routes(2)[0])
        assertEquals(WalkRoute("约1小时20分钟", "全程6.6公里"), routes(3)[0])
    }

    @Test
    fun transitTakesEachLineWithAStopNearBothEnds() {
        // 王府井百货: 1路 and 2路 both stop near it and near 天安门, fastest first.
        plan(tiananmen, 39.914 to 116.411)
        // 2路 comes before 1路 because the list is ordered fastest first.
        assertEquals(listOf("2路 · 天安门东上车", "1路 · 天安门东上车"), titles(0))
        // Both ends nearest the same stop, or an end with no stop near it: no transit.
        plan(tiananmen, 39.907 to 116.401)
        assertEquals(emptyList<String>(), titles(0))
        plan(tiananmen, 39.999 to 116.275)
        assertEquals(emptyList<String>(), titles(0))
        // 公主坟 to 四惠 along 1路: 2 yuan for 10 km, 1 more for each 5 km begun.
        plan(39.907 to 116.31, 39.9085 to 116.495)
        // tags()[1] is the fare tag. Under the rule above, any length over 15 km and up to 20 km
        // costs 2 + 1 + 1 = 4 yuan; these ends lie about 15.8 km apart in a straight line.
        assertEquals("4元", (routes(0)[0] as BusRoute).tags()[1].text())
    }
}
