/*
 * Contract for setting reminder alarms: an exact-alarm permission check with a settings intent,
 * separate primary, nag and deadline schedules at an instant, and cancel by reminder id.
 */
package com.torrozo.app.reminder

import android.content.Intent
import java.time.Instant

interface ReminderAlarmScheduler {
    fun canScheduleExactAlarms(): Boolean

    fun exactAlarmSettingsIntent(): Intent?

    fun schedulePrimary(
        reminderId: String,
        at: Instant,
    )

    fun scheduleNag(
        reminderId: String,
        at: Instant,
    )

    fun scheduleDeadline(
        reminderId: String,
        at: Instant,
    )

    fun cancel(reminderId: String)
}
