/*
 * Receives the reminder alarm broadcast and passes its reminder id and alarm kind to the reminder
 * coordinator on the application's coroutine scope. It drops any other action and any intent with
 * no reminder id.
 */
package com.torrozo.app.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torrozo.app.TorroZoApplication
import kotlinx.coroutines.launch

class ReminderAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_FIRE) return
        val reminderId = intent.getStringExtra(EXTRA_REMINDER_ID) ?: return
        val app = context.applicationContext as TorroZoApplication
        // goAsync keeps the broadcast pending after onReceive returns; finish sits in finally so
        // it runs even when onAlarm throws.
        val pendingResult = goAsync()
        app.applicationScope.launch {
            try {
                app.container.reminderCoordinator.onAlarm(
                    reminderId = reminderId,
                    kind = AlarmKind.fromWireValue(intent.getStringExtra(EXTRA_ALARM_KIND)),
                )
            } finally {
                pendingResult.finish()
            }
        }
    }

    companion object {
        const val ACTION_FIRE = "com.torrozo.app.action.FIRE_REMINDER"
        const val EXTRA_REMINDER_ID = "reminder_id"
        const val EXTRA_ALARM_KIND = "alarm_kind"
    }
}
