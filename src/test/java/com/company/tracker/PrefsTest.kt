/*
 * Checks that every Prefs getter returns its default when nothing is stored, and that every
 * setter's value reads back through its getter.
 */
package com.company.tracker

import android.content.Context
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    /**
     * Robolectric gives each test a fresh application, so values stored by other tests do not hide
     * the defaults asserted first.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun unsetSettingsGiveDefaultsAndStoredOnesReadBackFromTrackerPrefs() {
        assertEquals("https://mobile-api.example", Prefs.getServerUrl(context))
        assertEquals("https://portal.example", Prefs.getWebUrl(context))
        assertEquals("", Prefs.getDeviceId(context))
        assertEquals("", Prefs.getPhoneNumber(context))
        assertEquals("Acme Default", Prefs.getTenantCode(context))
        assertEquals(5, Prefs.getIntervalMin(context))
        assertFalse(Prefs.isTracking(context))

        // Each setter gets its own distinct value, so a getter that reads another setting's key
        // fails.
        Prefs.setServerUrl(context, "s")
        Prefs.setWebUrl(context, "w")
        Prefs.setDeviceId(context, "d")
        Prefs.setPhoneNumber(context, "p")
        Prefs.setTenantCode(context, "t")
        // 10 differs from the default of 5, so this checks that the int is really stored.
        Prefs.setIntervalMin(context, 10)
        Prefs.setTracking(context, true)

        assertEquals("s", Prefs.getServerUrl(context))
        assertEquals("w", Prefs.getWebUrl(context))
        assertEquals("d", Prefs.getDeviceId(context))
        assertEquals("p", Prefs.getPhoneNumber(context))
        assertEquals("t", Prefs.getTenantCode(context))
        assertEquals(10, Prefs.getIntervalMin(context))
        assertTrue(Prefs.isTracking(context))
        // Seven entries in the file named "tracker_prefs" show that the seven setters wrote seven
        // distinct keys to that one file.
        assertEquals(7, context.getSharedPreferences("tracker_prefs", Context.MODE_PRIVATE).all.size)
    }
}
