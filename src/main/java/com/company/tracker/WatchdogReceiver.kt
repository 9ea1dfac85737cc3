package com.company.tracker

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock

/**
 * Watchdog: AlarmManager que se dispara periódicamente a través de
 * [AlarmManager.setAndAllowWhileIdle], lo que permite que el SO
 * lo entregue aunque esté en Doze mode.
 *
 * Lógica:
 * 1. Comprueba si el servicio está corriendo.
 * 2. Si no lo está (fue matado por el SO o crashó) lo registra como aviso;
 *    en cualquier caso vuelve a arrancar el servicio.
 * 3. Reprograma la siguiente alarma.
 *
 * El intervalo se toma de las preferencias de tracking, con un mínimo de 2 min.
 */
class WatchdogReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Returning before schedule() ends the cycle, because each alarm fires only once.
        if (!Prefs.isTracking(context)) return  // No reprogramar si el usuario paró

        val isRunning = LocationForegroundService.isRunning()
        AppLog.d(context, TAG, "Watchdog disparado — servicio vivo: $isRunning")

        if (!isRunning) {
            AppLog.w(context, TAG, "Servicio estaba muerto — reiniciando")
        }
        LocationForegroundService.start(context)

        // Reprogramar (ciclo autosostenido)
        val intervalMs = Prefs.getIntervalMin(context) * 60_000L
        // Re-armed every time, because setAndAllowWhileIdle is one-shot.
        schedule(context, intervalMs)
    }

    companion object {
        private const val TAG = "TrackerWatchdog"
        /**
         * cancel() only matches if this code and the Intent are the same as when scheduling.
         */
        private const val REQUEST_CODE = 7001

        fun schedule(context: Context, intervalMs: Long) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pi = buildIntent(context)
            // Floored at 2 minutes: an interval of 1 min (60000 ms) is armed at 120000 ms.
            // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
            val triggerAt = SystemClock.elapsedRealtime() + maxOf(intervalMs, 120_000L)
            // setAndAllowWhileIdle: no usa exact-alarm permission y pasa por Doze
            am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pi)
            // Integer division: 150000 ms logs as 2min.
            AppLog.d(context, TAG, "Watchdog programado en ${maxOf(intervalMs, 120_000L) / 60000}min")
        }

        fun cancel(context: Context) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(buildIntent(context))
            AppLog.d(context, TAG, "Watchdog cancelado")
        }

        /**
         * Identical PendingIntent each time, so a new alarm replaces the pending one instead of
         * adding a second.
         */
        private fun buildIntent(context: Context): PendingIntent =
            PendingIntent.getBroadcast(
                context, REQUEST_CODE,
                Intent(context, WatchdogReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
    }
}
