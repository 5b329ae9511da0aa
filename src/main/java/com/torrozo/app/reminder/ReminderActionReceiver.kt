package com.torrozo.app.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torrozo.app.TorroZoApplication
import kotlinx.coroutines.launch

/**
 * Receives the complete, snooze and stop actions of a reminder notification.
 */
class ReminderActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with no reminder id are dropped without any work.
        val reminderId = intent.getStringExtra(EXTRA_REMINDER_ID) ?: return
        val app = context.applicationContext as TorroZoApplication
        val coordinator = app.container.reminderCoordinator
        val action: suspend (String) -> Unit = when (intent.action) {
            AndroidReminderNotificationPublisher.ACTION_COMPLETE -> coordinator::complete
            AndroidReminderNotificationPublisher.ACTION_SNOOZE -> coordinator::snooze
            AndroidReminderNotificationPublisher.ACTION_STOP -> coordinator::stop
            else -> return
        }
        // As in ReminderAlarmReceiver, finish is called even if the action throws.
        val pendingResult = goAsync()
        app.applicationScope.launch {
            try {
                action(reminderId)
            } finally {
                pendingResult.finish()
            }
        }
    }

    companion object {
        const val EXTRA_REMINDER_ID = "reminder_id"
    }
}
