package com.android.absbase.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * The app's background service. It holds no jobs of its own yet, so each start ends at once.
 */
class JobAssignmentService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            try {
                context.startService(Intent(context, JobAssignmentService::class.java))
            } catch (e: IllegalStateException) {
                // Not allowed while the app is in the background.
            }
        }
    }
}
