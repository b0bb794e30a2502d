/*
 * Keeps the saved home, company and school addresses as JSON strings, and the last chosen travel
 * mode as its enum name, each under a fixed preference key. Every method binds a delegated
 * property to the key and then reads or assigns it, so this object caches no values. One instance
 * is shared through getInstance.
 */
package com.app.transit.bus.repository

import android.content.Context
import com.google.gson.Gson
import com.shared.preferences.NewSharePreferenceUtils

/**
 * 出行偏好数据存储类
 * 用于持久化存储地址信息和交通方式偏好
 */
class TravelPreferences private constructor(context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: TravelPreferences? = null

        fun getInstance(context: Context): TravelPreferences {
            // Double-checked locking: the volatile field lets the fast path skip the lock, and the
            // second check stops two threads from creating separate instances.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TravelPreferences(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    private val gson = Gson()

    private val context: Context = context.applicationContext

    /**
     * 保存常用地址信息（公司、家、学校）
     */
    fun saveAddress(type: AddressType, address: AddressInfo) {
        // These key strings are repeated in getAddress and clearAddress and must stay identical,
        // or saved addresses are no longer found.
        val key = when (type) {
            AddressType.COMPANY -> "COMPANY_ADDRESS"
            AddressType.HOME -> "HOME_ADDRESS"
            AddressType.SCHOOL -> "SCHOOL_ADDRESS"
        }
        val json = gson.toJson(address)
        var addressJson by NewSharePreferenceUtils(key, "")
        addressJson = json
    }

    fun getAddress(type: AddressType): AddressInfo? {
        val key = when (type) {
            AddressType.COMPANY -> "COMPANY_ADDRESS"
            AddressType.HOME -> "HOME_ADDRESS"
            AddressType.SCHOOL -> "SCHOOL_ADDRESS"
        }
        val addressJson by NewSharePreferenceUtils(key, "")
        // An empty string means never saved or cleared; JSON that cannot be parsed also yields
        // null instead of throwing.
        return if (addressJson.isEmpty()) null else try {
            gson.fromJson(addressJson, AddressInfo::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 清除指定地址信息
     */
    fun clearAddress(type: AddressType) {
        val key = when (type) {
            AddressType.COMPANY -> "COMPANY_ADDRESS"
            AddressType.HOME -> "HOME_ADDRESS"
            AddressType.SCHOOL -> "SCHOOL_ADDRESS"
        }
        var addressJson by NewSharePreferenceUtils(key, "")
        addressJson = ""
    }

    /**
     * 保存上次选择的交通方式
     */
    fun saveTransportMode(mode: TransportMode) {
        var modeStr by NewSharePreferenceUtils("TRANSPORT_MODE", "PUBLIC_TRANSPORT")
        modeStr = mode.name
    }

    /**
     * 读取上次选择的交通方式
     */
    fun getTransportMode(): TransportMode {
        val modeStr by NewSharePreferenceUtils("TRANSPORT_MODE", "PUBLIC_TRANSPORT")
        return try {
            // valueOf throws for an unknown name, for example after a constant is renamed, so the
            // choice falls back to PUBLIC_TRANSPORT.
            TransportMode.valueOf(modeStr)
        } catch (e: Exception) {
            TransportMode.PUBLIC_TRANSPORT
        }
    }
}
