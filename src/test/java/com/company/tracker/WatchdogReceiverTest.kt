/*
 * Drives WatchdogReceiver through Robolectric's shadow AlarmManager. It checks schedule and cancel
 * against the pending alarm and the lines they append to the AppLog file. It checks what a fired
 * alarm does: it starts the location service, logs a warning only when no instance was alive,
 * re-arms at the stored interval, and arms nothing once tracking is off.
 */
package com.company.tracker

import android.app.AlarmManager
import android.os.Looper
import android.os.SystemClock
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WatchdogReceiverTest {
    private val context = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))

    /**
     * Reads the file that AppLog appends to, whose lines carry the "level/tag:" prefix matched
     * below.
     */
    private fun log() = File(context.filesDir, "tracker.log").readText()

    /**
     * Delivers the next pending alarm, then idles the main looper so the receiver has run before
     * anything is asserted.
     */
    private fun fire() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun scheduleArmsOneAlarmAtTheFloorReplacingThePendingOne() {
        WatchdogReceiver.schedule(context, 600_000L)
        // The second call replaces the first alarm. The 60_000 ms it asks for is raised to
        // 120_000, so the alarm fires at now + 120_000 and the log reads "2min".
        WatchdogReceiver.schedule(context, 60_000L)

        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        assertTrue(alarm.isAllowWhileIdle)
        assertEquals(SystemClock.elapsedRealtime() + 120_000L, alarm.triggerAtTime)
        assertTrue(log().contains("D/TrackerWatchdog: Watchdog programado en 2min"))
    }

    @Test
    fun cancelRemovesThePendingAlarm() {
        WatchdogReceiver.schedule(context, 180_000L)
        WatchdogReceiver.cancel(context)

        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertTrue(log().contains("Watchdog cancelado"))
    }

    @Test
    fun watchdogCycle() {
        Prefs.setTracking(context, true)
        Prefs.setIntervalMin(context, 3)
        // With an interval of 3 minutes, the re-armed alarm is expected at 3 × 60_000 = 180_000 ms
        // from now.
        WatchdogReceiver.schedule(context, 180_000L)
        fire()

        // No instance was created, so isRunning is false and the receiver must start the service.
        val started = shadowOf(context).nextStartedService
        assertEquals(LocationForegroundService::class.java.name, started.component!!.className)
        assertTrue(log().contains("W/TrackerWatchdog: Servicio estaba muerto — reiniciando"))
        assertEquals(SystemClock.elapsedRealtime() + 180_000L, alarms.scheduledAlarms.single().triggerAtTime)

        // A live service is started again, with no new warning.
        val service = Robolectric.buildService(LocationForegroundService::class.java).create()
        fire()
        service.destroy()
        assertNotNull(shadowOf(context).nextStartedService)
        assertTrue(log().contains("servicio vivo: true"))
        // One occurrence of the warning splits the log into two pieces, so the count stays at 1.
        assertEquals(1, log().split("Servicio estaba muerto").size - 1)

        Prefs.setTracking(context, false)
        fire()

        // nextStartedService removes what it returns, so earlier starts are already gone and null
        // means this firing started nothing.
        assertNull(shadowOf(context).nextStartedService)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
