/*
 * Runs BusRouteRepository.getBusLineDirection under Robolectric and checks the Result it returns:
 * a known line yields "first station → last station", and an unknown or blank line fails. Because
 * the answer comes back on the main looper, direction drives the suspend call to completion by
 * pumping that looper.
 */
package com.app.transit.bus.repository

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(AndroidJUnit4::class)
class BusRouteRepositoryTest {
    private val repository = BusRouteRepository(ApplicationProvider.getApplicationContext())

    @After
    fun tearDown() = repository.destroy()

    private fun direction(busName: String, city: String, meanwhile: () -> Unit = {}): Result<String> {
        // The Unconfined dispatcher runs the call on this thread up to its first suspension, so
        // the search has already been sent when meanwhile runs.
        val answer = CoroutineScope(Dispatchers.Unconfined).async { repository.getBusLineDirection(busName, city) }
        meanwhile()
        // The line detail search runs on a background dispatcher and answers on the main looper.
        repeat(500) {
            if (!answer.isCompleted) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        return answer.getCompleted()
    }

    @Test
    fun lineDirectionRunsFromFirstToLastStation() {
        assertEquals("公主坟 → 四惠枢纽站", direction("1路", "北京").getOrThrow())
    }

    @Test
    fun unknownOrBlankLineFails() {
        assertTrue(direction("999路", "北京").isFailure)
        assertEquals("线路名称和城市参数不能为空", direction(" ", "北京").exceptionOrNull()?.message)
    }

    @Test
    fun lineDetailQueryWhileTheDirectionWaitsLeavesItsAnswer() {
        // A second line query sent while the direction is waiting must not take its answer; the
        // direction still gets the 1路 stations.
        assertEquals("公主坟 → 四惠枢纽站", direction("1路", "北京") { repository.queryLineDetailByUid("1", "北京") {} }.getOrThrow())
    }
}
