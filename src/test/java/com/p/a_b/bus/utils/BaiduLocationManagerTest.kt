/*
 * Robolectric tests that drive BaiduLocationManager.getCurrentLocation against a LocationClient
 * whose device fix is set through the baidu.location.* system properties and delivered on the main
 * looper. Each test starts and ends by clearing the manager's singleton by reflection, and
 * tearDown clears every property, so no cached fix, started client or leftover property carries
 * into the next test. locate() starts the suspending call, then advances the main looper until the
 * call completes. The tests cover caching of a good fix, the message for each failing fix type and
 * for missing permission, cancelling a waiting caller, and a missing client.
 */
package com.p.a_b.bus.utils

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.app.transit.bus.repository.BaiduLocationRepository
import com.app.transit.bus.repository.LocationData
import com.baidu.location.LocationClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(AndroidJUnit4::class)
class BaiduLocationManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Every property name setFix can write, so tearDown can clear them all.
     */
    private val keys = listOf("latitude", "longitude", "city", "address", "district", "type")

    /** The manager is a process-wide singleton holding a cached fix: each test starts with a new one. */
    private fun resetManager() = BaiduLocationManager::class.java.getDeclaredField("instance")
        .apply { isAccessible = true }.set(null, null)

    /**
     * Properties stay set until cleared, so keys not passed keep their earlier values; messageFor
     * relies on this to change only the type.
     */
    private fun setFix(vararg values: Pair<String, String>) =
        values.forEach { (key, value) -> System.setProperty("baidu.location.$key", value) }

    /**
     * Reflective access to the private client, so tests can check whether it is started or replace
     * it with null.
     */
    private val clientField = BaiduLocationManager::class.java.getDeclaredField("locationClient").apply { isAccessible = true }

    /**
     * Read from whatever instance getInstance returns now, so after resetManager it sees the new
     * manager's client.
     */
    private fun client() = clientField.get(BaiduLocationManager.getInstance(app)) as LocationClient?

    private fun locate(): Result<LocationData> {
        // Unconfined runs the call on this thread up to its first suspension, so the request is
        // made before the looper is idled.
        val answer = CoroutineScope(Dispatchers.Unconfined).async { BaiduLocationManager.getInstance(app).getCurrentLocation() }
        // Up to five one-second steps of main-looper time, enough for posted fixes to arrive; it
        // stops early once the answer is in.
        repeat(5) { if (!answer.isCompleted) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        // If the call is still suspended after those five steps, getCompleted throws
        // IllegalStateException and the test fails.
        return answer.getCompleted()
    }

    @Before
    fun setUp() {
        resetManager()
        // The manager checks this permission before locating; the last assertion of
        // failingFixesAndMissingPermissionGiveTheirMessages denies it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // No type is set, so the client reports a GPS fix.
        setFix("latitude" to "39.9087", "longitude" to "116.3975", "city" to "北京市",
            "address" to "北京市东城区长安街", "district" to "东城区")
    }

    @After
    fun tearDown() {
        keys.forEach { System.clearProperty("baidu.location.$it") }
        resetManager()
    }

    @Test
    fun currentLocationIsTheDeviceFixThenItsCache() {
        // The expected city has no trailing 市, although the fix carries 北京市.
        val fix = LocationData(39.9087, 116.3975, "北京", "北京市东城区长安街", "东城区")
        assertEquals(fix, locate().getOrThrow())
        // A new device fix does not change the answer: the second call returns the cached Beijing
        // fix.
        setFix("latitude" to "31.24", "longitude" to "121.49", "city" to "上海市")
        assertEquals(fix, locate().getOrThrow())
    }

    @Test
    fun failingFixesAndMissingPermissionGiveTheirMessages() {
        fun messageFor(type: String): String? {
            setFix("type" to type)
            return locate().exceptionOrNull()?.message
        }
        assertEquals("服务端网络定位失败", messageFor("167"))
        // A failed fix leaves the client stopped.
        assertFalse(client()!!.isStarted)
        assertEquals("网络不通导致定位失败，请检查网络是否通畅", messageFor("63"))
        assertEquals("无法获取有效定位依据导致定位失败", messageFor("62"))
        // A type with no message of its own gives the generic text with the code.
        assertEquals("定位失败，错误码: 999", messageFor("999"))
        // Without a latitude the client delivers a null fix.
        System.clearProperty("baidu.location.latitude")
        assertEquals("定位结果为空", locate().exceptionOrNull()?.message)
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals("缺少定位权限", locate().exceptionOrNull()?.message)
    }

    @Test
    fun cancelEndsAWaitingCallerAndFreesTheNextRequest() {
        setFix("type" to "167")
        assertEquals("服务端网络定位失败", locate().exceptionOrNull()?.message)
        val manager = BaiduLocationManager.getInstance(app)
        // Nothing idles the looper here, so no fix arrives and the call stays suspended; it did
        // not return a cached fix.
        val joined = CoroutineScope(Dispatchers.Unconfined).async { manager.getCurrentLocation() }
        // A new repository still sees the request in progress, so the flag is not held per
        // repository.
        assertTrue(BaiduLocationRepository(app).isLocating())
        manager.cancelPendingRequests()
        // Cancelling resumes the waiting caller at once, so its result can be read without idling
        // the looper.
        assertEquals("定位已取消", joined.getCompleted().exceptionOrNull()?.message)
        assertFalse(BaiduLocationRepository(app).isLocating())
        System.clearProperty("baidu.location.type")
        // With the type cleared, the next request succeeds, so the cancelled one did not block it.
        assertEquals("北京", locate().getOrThrow().city)
    }

    @Test
    fun requestWithoutAClientFailsInsteadOfWaiting() {
        clientField.set(BaiduLocationManager.getInstance(app), null)
        assertEquals("开始定位失败: 定位客户端未初始化", locate().exceptionOrNull()?.message)
        // A second call gets the same message rather than waiting, so a failed start leaves no
        // request pending.
        assertEquals("开始定位失败: 定位客户端未初始化", locate().exceptionOrNull()?.message)
    }
}
