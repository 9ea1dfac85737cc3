package com.company.tracker

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Registro de la app: Logcat y, además, el fichero propio en filesDir.
 */
object AppLog {
    /**
     * Lives in the app's files dir, so the trail outlives the process that wrote it.
     */
    private const val FILE_NAME = "tracker.log"

    fun d(context: Context, tag: String, message: String) {
        Log.d(tag, message)
        append(context, "D", tag, message)
    }

    fun w(context: Context, tag: String, message: String) {
        Log.w(tag, message)
        append(context, "W", tag, message)
    }

    private fun append(context: Context, level: String, tag: String, message: String) {
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        File(context.filesDir, FILE_NAME).appendText("$time $level/$tag: $message\n")
    }
}
