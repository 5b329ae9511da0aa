/*
 * Restores reminder alarms after events that clear or shift them: boot, app update, time or
 * time-zone change, and a change in exact-alarm permission. The work runs on the application's
 * coroutine scope, kept alive by goAsync, and finish is called even if restoring throws.
 */
package com.torrozo.app.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torrozo.app.TorroZoApplication
import kotlinx.coroutines.launch

class DeviceEventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored without starting work.
        if (intent.action !in SUPPORTED_ACTIONS) return

        val application = context.applicationContext as TorroZoApplication
        val pendingResult = goAsync()
        application.applicationScope.launch {
            try {
                application.container.reminderCoordinator.restoreSchedules(false)
            } finally {
                pendingResult.finish()
            }
        }
    }

    companion object {
        private val SUPPORTED_ACTIONS = setOf(
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
            "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED",
        )
    }
}
