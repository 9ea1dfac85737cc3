/*
 * Checks under Robolectric that the service's static running flag follows its lifecycle, and that
 * starting it posts exactly one ongoing notification, the one handed to startForeground.
 */
package com.company.tracker

import android.app.Notification
import android.app.NotificationManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationForegroundServiceTest {
    @Test
    fun runningOnlyWhileAliveAndShowsItsOngoingNotification() {
        assertFalse(LocationForegroundService.isRunning())
        // create() runs onCreate, which sets the flag, and startCommand runs onStartCommand, which
        // builds the channel and goes foreground.
        val controller = Robolectric.buildService(LocationForegroundService::class.java).create().startCommand(0, 1)
        assertTrue(LocationForegroundService.isRunning())

        val nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // single() fails if starting posted no notification or more than one.
        val shown = shadowOf(nm).allNotifications.single()
        assertEquals(shown, shadowOf(controller.get()).lastForegroundNotification)
        // setOngoing(true) on the builder is what sets FLAG_ONGOING_EVENT.
        assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)

        // destroy() runs onDestroy, which clears the flag again.
        controller.destroy()
        assertFalse(LocationForegroundService.isRunning())
    }
}
