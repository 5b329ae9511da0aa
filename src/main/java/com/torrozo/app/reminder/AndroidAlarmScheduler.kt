/*
 * Schedules and cancels the system alarms that fire reminders, one alarm per reminder and kind,
 * each delivered as a broadcast to ReminderAlarmReceiver. Each public schedule call goes through
 * schedule, which clamps the trigger time and picks an exact or inexact idle-allowed alarm
 * depending on whether exact alarms are permitted. The PendingIntent is rebuilt by pendingIntent
 * for both scheduling and cancelling, so the two stay matched only while its action and data URI
 * are built the same way.
 */
package com.torrozo.app.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.time.Instant

class AndroidAlarmScheduler(
    private val context: Context,
) : ReminderAlarmScheduler {
    private val alarmManager = context.getSystemService(AlarmManager::class.java)

    override fun schedulePrimary(reminderId: String, at: Instant) {
        schedule(reminderId, at, AlarmKind.PRIMARY)
    }

    override fun scheduleNag(reminderId: String, at: Instant) {
        schedule(reminderId, at, AlarmKind.NAG)
    }

    override fun scheduleDeadline(reminderId: String, at: Instant) {
        schedule(reminderId, at, AlarmKind.DEADLINE)
    }

    /**
     * The caller gives no kind, so all three kinds are cancelled; cancelling the PendingIntent as
     * well removes it from the system, not just from the alarm queue.
     */
    override fun cancel(reminderId: String) {
        AlarmKind.entries.forEach { kind ->
            val intent = pendingIntent(reminderId, kind)
            alarmManager.cancel(intent)
            intent.cancel()
        }
    }

    /**
     * Before Android 12 exact alarms need no permission, so this is true there.
     */
    override fun canScheduleExactAlarms(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()

    /**
     * Returns a settings screen only on Android 12 and later while the permission is missing;
     * otherwise there is nothing to ask for and the result is null.
     */
    override fun exactAlarmSettingsIntent(): Intent? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !canScheduleExactAlarms()) {
            Intent(
                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:${context.packageName}"),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            null
        }

    private fun schedule(reminderId: String, at: Instant, kind: AlarmKind) {
        // A time in the past or under half a second away becomes now plus 500 ms, so a reminder
        // due an hour ago fires about half a second after scheduling.
        val triggerAtMillis = at.toEpochMilli().coerceAtLeast(System.currentTimeMillis() + 500)
        val pendingIntent = pendingIntent(reminderId, kind)
        // Without the exact-alarm permission the alarm is still set, but the system may deliver it
        // late.
        if (canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pendingIntent,
            )
        } else {
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pendingIntent,
            )
        }
    }

    private fun pendingIntent(reminderId: String, kind: AlarmKind): PendingIntent {
        val intent = Intent(context, ReminderAlarmReceiver::class.java).apply {
            action = ReminderAlarmReceiver.ACTION_FIRE
            data = Uri.Builder()
                .scheme("torrozo")
                .authority("alarm")
                .appendPath(reminderId)
                .appendPath(kind.wireValue)
                .build()
            putExtra(ReminderAlarmReceiver.EXTRA_REMINDER_ID, reminderId)
            putExtra(ReminderAlarmReceiver.EXTRA_ALARM_KIND, kind.wireValue)
        }
        return PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }
}
