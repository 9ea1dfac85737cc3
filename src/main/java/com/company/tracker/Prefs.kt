/*
 * Keeps the tracker's settings in one private SharedPreferences file, with a getter and a setter
 * for each setting. Each getter opens the file by name and falls back to a default when the key is
 * absent. Each setter writes through apply(), which updates the in-memory copy at once and saves
 * to disk in the background.
 */
package com.company.tracker

import android.content.Context
import android.content.SharedPreferences

/**
 * Persistencia ligera via SharedPreferences. Concentra todas las claves
 * en un único lugar.
 */
object Prefs {
    /**
     * Every accessor opens the file by this name, so changing it hides all previously saved
     * values.
     */
    private const val NAME = "tracker_prefs"

    // Keys
    private const val KEY_SERVER_URL = "server_url"
    /**
     * These key strings are what is stored on disk; renaming one makes its old value unreadable.
     */
    private const val KEY_WEB_URL = "web_url"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_PHONE_NUMBER = "phone_number"
    private const val KEY_TENANT_CODE = "tenant_code"
    private const val KEY_INTERVAL_MIN = "interval_min"
    private const val KEY_TRACKING = "tracking_enabled"

    // Defaults
    private const val DEFAULT_SERVER_URL = "https://mobile-api.example"
    private const val DEFAULT_WEB_URL = "https://portal.example"
    private const val DEFAULT_TENANT_CODE = "Acme Default"

    /**
     * Android caches the instance per file name, so reopening it on each call stays cheap.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * The elvis fallback covers a null result from getString, so callers always get a non-null
     * URL.
     */
    fun getServerUrl(context: Context): String =
        prefs(context).getString(KEY_SERVER_URL, DEFAULT_SERVER_URL) ?: DEFAULT_SERVER_URL

    fun setServerUrl(context: Context, url: String) =
        prefs(context).edit().putString(KEY_SERVER_URL, url).apply()

    fun getWebUrl(context: Context): String =
        prefs(context).getString(KEY_WEB_URL, DEFAULT_WEB_URL) ?: DEFAULT_WEB_URL

    fun setWebUrl(context: Context, url: String) =
        prefs(context).edit().putString(KEY_WEB_URL, url).apply()

    /**
     * This key has no default, so the result is empty until setDeviceId is called.
     */
    fun getDeviceId(context: Context): String =
        prefs(context).getString(KEY_DEVICE_ID, "") ?: ""

    fun setDeviceId(context: Context, id: String) =
        prefs(context).edit().putString(KEY_DEVICE_ID, id).apply()

    fun getPhoneNumber(context: Context): String =
        prefs(context).getString(KEY_PHONE_NUMBER, "") ?: ""

    fun setPhoneNumber(context: Context, phoneNumber: String) =
        prefs(context).edit().putString(KEY_PHONE_NUMBER, phoneNumber).apply()

    fun getTenantCode(context: Context): String =
        prefs(context).getString(KEY_TENANT_CODE, DEFAULT_TENANT_CODE) ?: DEFAULT_TENANT_CODE

    fun setTenantCode(context: Context, tenantCode: String) =
        prefs(context).edit().putString(KEY_TENANT_CODE, tenantCode).apply()

    /**
     * The default is 5 minutes when the key is unset. There is no range check, so zero or negative
     * stored values come back unchanged.
     */
    fun getIntervalMin(context: Context): Int =
        prefs(context).getInt(KEY_INTERVAL_MIN, 5)

    fun setIntervalMin(context: Context, min: Int) =
        prefs(context).edit().putInt(KEY_INTERVAL_MIN, min).apply()

    /**
     * The default is false, so tracking stays off until setTracking(true) is called.
     */
    fun isTracking(context: Context): Boolean =
        prefs(context).getBoolean(KEY_TRACKING, false)

    fun setTracking(context: Context, enabled: Boolean) =
        prefs(context).edit().putBoolean(KEY_TRACKING, enabled).apply()
}
