/*
 * Wraps the Baidu location SDK's LocationClient in a process-wide singleton that turns a single
 * fix into a suspending Result. getCurrentLocation admits one caller at a time through a mutex and
 * answers from a cached fix younger than ten minutes. Otherwise it registers a callback and starts
 * the client through startLocating. The listener set up in initClient hands every SDK result to
 * handleLocationResult, which either caches the fix and resolves the drained callbacks or routes
 * the error through notifyError, and both paths stop the client. The shared lock object guards the
 * callback set and the client's start and stop together with locationInProgress.
 */
package com.p.a_b.bus.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.app.transit.bus.repository.LocationData
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 百度定位管理器，单例模式
 */
class BaiduLocationManager private constructor(context: Context) {
    /**
     * Only the application context is kept, so the long-lived singleton holds no Activity or
     * Service.
     */
    private val context: Context = context.applicationContext
    /**
     * Held across the whole suspension in getCurrentLocation, so a second caller waits until the
     * first caller's continuation is resumed.
     */
    private val mutex = Mutex()
    /**
     * Guards the callbacks set and the start/stop of locationClient together with
     * locationInProgress.
     */
    private val lock = Any()

    /**
     * Each registered callback is invoked at most once per result, because the set is snapshotted
     * and cleared before any callback runs.
     */
    interface LocationCallback {
        fun onSuccess(locationData: LocationData)
        fun onError(error: Exception)
    }

    /**
     * Pending listeners. handleLocationResult and notifyError drain them in one step.
     */
    private val callbacks = mutableSetOf<LocationCallback>()
    private var locationClient: LocationClient? = null
    /**
     * Set by startLocating and reset by handleLocationResult, stopLocation and a failed start.
     */
    private var locationInProgress = false
    /**
     * Written when the client is started and read only by stopLocation's log.
     */
    private var lastLocationRequestTime: Long = 0
    private var cachedLocation: LocationData? = null
    /**
     * Epoch milliseconds when cachedLocation was written. The pair forms the ten-minute cache.
     */
    private var cachedAt: Long = 0

    companion object {
        @Volatile
        private var instance: BaiduLocationManager? = null

        fun getInstance(context: Context): BaiduLocationManager {
            return instance ?: synchronized(this) {
                instance ?: BaiduLocationManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * The client is built and configured at construction, so the first request can start it
     * directly.
     */
    init {
        Log.d("BaiduLocationManager", "初始化BaiduLocationManager单例")
        initClient()
    }

    /**
     * Never throws for the handled cases. Cache hits, missing permission and start failures all
     * come back as a Result, and a live fix resumes the continuation from the SDK listener thread.
     */
    suspend fun getCurrentLocation(): Result<LocationData> {
        return mutex.withLock {
            suspendCancellableCoroutine { continuation ->
                Log.d("BaiduLocationManager", "开始获取当前位置")
                val now = System.currentTimeMillis()
                val cached = cachedLocation
                if (cached != null) {
                    // 10 * 60 * 1000 = 600,000 ms. With cachedAt = 1,000,000 and now = 1,500,000,
                    // the age is 500,000 and the cache is returned. At now = 1,700,000, the age is
                    // 700,000 and a new fix is requested.
                    if (now - cachedAt < 10 * 60 * 1000) {
                        Log.d("BaiduLocationManager", "返回缓存的定位数据: 城市=${cached.city}")
                        continuation.resume(Result.success(cached))
                        return@suspendCancellableCoroutine
                    } else {
                        Log.d("BaiduLocationManager", "缓存已过期，需要重新定位")
                    }
                }
                // Any cache seen here is older than ten minutes, yet it is still returned while a
                // fix runs. Only when there is no cache is the caller queued to share the running
                // fix.
                if (locationInProgress) {
                    Log.d("BaiduLocationManager", "定位正在进行中")
                    cachedLocation?.let {
                        Log.d("BaiduLocationManager", "定位进行中，返回缓存数据: 城市=${it.city}")
                        continuation.resume(Result.success(it))
                    } ?: run {
                        val callback = CurrentLocationCallback(continuation)
                        synchronized(lock) { callbacks.add(callback) }
                    }
                } else if (!hasLocationPermission()) {
                    Log.w("BaiduLocationManager", "缺少定位权限")
                    continuation.resume(Result.failure(Exception("缺少定位权限")))
                } else {
                    // The lambda is resumed later from handleLocationResult or notifyError, or
                    // immediately by startLocating if the client is missing or fails to start.
                    startLocating { result -> continuation.resume(result) }
                    // The cancellation handler does nothing, so cancelling the caller leaves its
                    // callback queued and the client running until a result arrives or
                    // cancelPendingRequests runs.
                    continuation.invokeOnCancellation { }
                }
            }
        }
    }

    /**
     * Runs on the SDK's listener thread for every delivered result. The flag is cleared first, so
     * isLocating reports false even while callbacks are still being resolved.
     */
    fun handleLocationResult(location: BDLocation?) {
        locationInProgress = false
        Log.d("BaiduLocationManager", "收到定位回调")
        Log.d("BaiduLocationManager", "定位回调状态变更: isLocationInProgress=$locationInProgress")
        if (location == null) {
            val error = Exception("定位结果为空")
            Log.e("BaiduLocationManager", error.message ?: "未知错误")
            notifyError(error)
            return
        }
        Log.d("BaiduLocationManager", "定位类型: ${location.locType}, 经度: ${location.longitude}, 纬度: ${location.latitude}")
        // Only these four types count as a fix. Every other type stops the client, reports an error
        // and returns before the cache is touched, so the previous cached location survives.
        when (location.locType) {
            BDLocation.TypeGpsLocation, BDLocation.TypeNetWorkLocation, BDLocation.TypeOffLineLocation,
            BDLocation.TypeCacheLocation -> {
            }
            BDLocation.TypeServerError -> {
                val error = Exception("服务端网络定位失败")
                Log.e("BaiduLocationManager", error.message ?: "未知错误")
                notifyError(error)
                return
            }
            BDLocation.TypeNetWorkException -> {
                val error = Exception("网络不通导致定位失败，请检查网络是否通畅")
                Log.e("BaiduLocationManager", error.message ?: "未知错误")
                notifyError(error)
                return
            }
            BDLocation.TypeCriteriaException -> {
                val error = Exception("无法获取有效定位依据导致定位失败")
                Log.e("BaiduLocationManager", error.message ?: "未知错误")
                notifyError(error)
                return
            }
            else -> {
                val error = Exception("定位失败，错误码: ${location.locType}")
                Log.e("BaiduLocationManager", error.message ?: "未知错误")
                notifyError(error)
                return
            }
        }
        // A missing city falls back to "北京", and a city like "上海市" becomes "上海". A missing address
        // or district becomes an empty string.
        val locationResult = LocationData(
            latitude = location.latitude,
            longitude = location.longitude,
            city = location.city?.removeSuffix("市") ?: "北京",
            address = location.addrStr ?: "",
            district = location.district ?: ""
        )
        // The cache is written before callbacks run, so requests within the next ten minutes are
        // answered without starting the client.
        cachedLocation = locationResult
        cachedAt = System.currentTimeMillis()
        Log.i("BaiduLocationManager", "定位成功: 城市=${locationResult.city}, 地址=${location.addrStr}")
        Log.d("BaiduLocationManager", "缓存定位结果: 城市=${locationResult.city}, 缓存时间=$cachedAt")
        // Callbacks are snapshotted and cleared under the lock, then run outside it. Their own
        // remove calls then hit an empty set, and callbacks added meanwhile wait for the next
        // result.
        val currentCallbacks = synchronized(lock) {
            val copy = callbacks.toList()
            callbacks.clear()
            copy
        }
        // A callback that throws is logged and does not keep the remaining callbacks from running.
        currentCallbacks.forEach { callback ->
            try {
                callback.onSuccess(locationResult)
            } catch (e: Exception) {
                Log.e("BaiduLocationManager", "回调执行失败", e)
            }
        }
        // Stops the periodic scan configured in initClient after the first good fix.
        stopLocation()
    }

    /**
     * Reads the flag without taking the lock.
     */
    fun isLocating(): Boolean = locationInProgress

    /**
     * Either fine or coarse location permission is enough.
     */
    fun hasLocationPermission(): Boolean {
        val hasFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        val hasCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        val hasPermission = hasFine || hasCoarse
        Log.d("BaiduLocationManager", "检查定位权限: 精确定位=$hasFine, 粗略定位=$hasCoarse, 结果=$hasPermission")
        return hasPermission
    }

    /**
     * Failures are only logged. If the constructor throws, locationClient stays null and each
     * request fails when it would start the client.
     */
    private fun initClient() {
        try {
            Log.d("BaiduLocationManager", "开始初始化百度定位客户端")
            locationClient = LocationClient(context)
            val option = LocationClientOption().apply {
                // The SDK returns coordinates in the bd09ll system, so the cached latitude and
                // longitude are in that system.
                setCoorType("bd09ll")
                // Interval in milliseconds between periodic results while the client stays
                // started.
                setScanSpan(3000)
                setIsNeedAddress(true)
                setIsNeedLocationDescribe(true)
                setNeedDeviceDirect(false)
                setLocationNotify(false)
                setIgnoreKillProcess(true)
                setIsNeedLocationPoiList(true)
                setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
                setIsNeedAltitude(false)
                setFirstLocType(LocationClientOption.FirstLocType.SPEED_IN_FIRST_LOC)
            }
            locationClient?.setLocOption(option)
            // Every SDK result, including null, is passed to handleLocationResult.
            locationClient?.registerLocationListener(object : BDAbstractLocationListener() {
                override fun onReceiveLocation(location: BDLocation?) {
                    handleLocationResult(location)
                }
            })
            Log.d("BaiduLocationManager", "百度定位客户端初始化成功")
        } catch (e: Exception) {
            Log.e("BaiduLocationManager", "初始化百度定位客户端失败", e)
        }
    }

    /**
     * Stops the client before the callbacks run, so a failed fix leaves no scan running and a
     * caller that asks again at once starts the client anew.
     */
    private fun notifyError(error: Exception) {
        stopLocation()
        // This uses the same snapshot-and-clear pattern as the success path in
        // handleLocationResult.
        val currentCallbacks = synchronized(lock) {
            val copy = callbacks.toList()
            callbacks.clear()
            copy
        }
        currentCallbacks.forEach { callback ->
            try {
                callback.onError(error)
            } catch (e: Exception) {
                Log.e("BaiduLocationManager", "错误回调执行失败", e)
            }
        }
    }

    /**
     * Wraps the plain result lambda as a LocationCallback so it can share the set with queued
     * CurrentLocationCallback instances.
     */
    private fun startLocating(callback: (Result<LocationData>) -> Unit) {
        // 创建一个新的 `LocationCallback` 实例来包装 `callback` (Result<LocationData>) -> Unit
        val locationCallbackWrapper = object : LocationCallback {
            override fun onSuccess(locationData: LocationData) {
                // 完成后从 `callbacks` 集合中移除自己
                callbacks.remove(this)
                callback(Result.success(locationData))
            }

            override fun onError(error: Exception) {
                // 完成后从 `callbacks` 集合中移除自己
                callbacks.remove(this)
                callback(Result.failure(error))
            }
        }

        try {
            // Without a client no result would ever come, so the request fails at once.
            checkNotNull(locationClient) { "定位客户端未初始化" }
            // The callback is registered before start(), so a result arriving quickly still finds
            // it.
            synchronized(lock) { callbacks.add(locationCallbackWrapper) } // 将包装后的回调添加到集合
            Log.d("BaiduLocationManager", "启动定位客户端")

            synchronized(lock) { // 仍然使用同步块来确保对 LocationClient 的访问线程安全
                locationInProgress = true
                lastLocationRequestTime = System.currentTimeMillis()
                // If the client is already started, only a log is written. The callback stays
                // queued and is answered by the running client's next result.
                if (locationClient?.isStarted == false) {
                    locationClient?.start()
                } else {
                    Log.e("BaiduLocationManager", "启动定位失败，定位还未结束")
                }
            }
            Log.d("BaiduLocationManager", "设置定位状态: isLocationInProgress=$locationInProgress")
        } catch (e: Exception) {
            // The flag is reset, and the caller gets a failure directly instead of waiting for the
            // listener.
            locationInProgress = false
            Log.e("BaiduLocationManager", "启动定位失败", e)
            callback(Result.failure(Exception("开始定位失败: ${e.message}")))
        }
    }

    fun cancelPendingRequests() {
        try {
            // Stops the client first, then ends every registered callback with a failure, so each
            // waiting caller resumes and releases the mutex.
            stopLocation()
            notifyError(Exception("定位已取消")) // 确保所有挂起的请求都被清理
        } catch (e: Exception) {
            Log.e("BaiduLocationManager", "停止定位失败", e)
        }
    }

    /**
     * The flag is reset even when the client was not started. Exceptions from stop() are logged
     * and not rethrown.
     */
    private fun stopLocation() {
        Log.d("BaiduLocationManager", "停止定位")
        Log.d("BaiduLocationManager", "停止定位前状态: isLocationInProgress=$locationInProgress, lastLocationRequestTime=$lastLocationRequestTime")
        try {
            synchronized(lock) {
                locationInProgress = false
                if (locationClient?.isStarted == true) {
                    locationClient?.stop()
                }
            }
            Log.d("BaiduLocationManager", "定位已停止，状态重置: isLocationInProgress=$locationInProgress")
        } catch (e: Exception) {
            Log.e("BaiduLocationManager", "停止定位失败", e)
        }
    }

    /**
     * Queues a caller behind a fix that is already running and resumes its continuation with
     * whichever result ends that fix.
     */
    private inner class CurrentLocationCallback(
        private val continuation: CancellableContinuation<Result<LocationData>>
    ) : LocationCallback {
        override fun onSuccess(locationData: LocationData) {
            callbacks.remove(this)
            continuation.resume(Result.success(locationData))
        }

        override fun onError(error: Exception) {
            callbacks.remove(this)
            continuation.resume(Result.failure(error))
        }
    }
}
