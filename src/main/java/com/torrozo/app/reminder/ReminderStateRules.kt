package com.torrozo.app.reminder

import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.data.preferences.AppSettings
import java.time.Duration
import java.time.Instant

internal fun Reminder.dueStatusAt(
    settings: AppSettings,
    now: Instant,
): ReminderStatus =
    if (now.isAfter(alertWindowEndsAt(settings))) {
        ReminderStatus.OVERDUE
    } else {
        ReminderStatus.TRIGGERED
    }

internal fun Reminder.isAlertingAt(
    settings: AppSettings,
    now: Instant,
): Boolean =
    status == ReminderStatus.TRIGGERED &&
        !triggerTime.isAfter(now) &&
        !now.isAfter(alertWindowEndsAt(settings))

/**
 * Both factors are raised to at least 1. The window runs one interval past the last nag's due time,
 * so a nag that fires a little late still alerts. For example, 3 nags at 10 minutes end 40 minutes
 * after triggerTime, and 0 nags at 5 minutes still give 5 minutes.
 */
internal fun Reminder.alertWindowEndsAt(settings: AppSettings): Instant {
    val (nagCount, nagIntervalMinutes) =
        if (importance == ReminderImportance.IMPORTANT) {
            settings.importantNagCount to settings.importantNagIntervalMinutes
        } else {
            settings.normalNagCount to settings.normalNagIntervalMinutes
        }
    return triggerTime.plus(
        Duration.ofMinutes((nagCount + 1).coerceAtLeast(1) * nagIntervalMinutes.coerceAtLeast(1).toLong()),
    )
}

/**
 * PENDING and READY count once triggerTime has passed. TRIGGERED counts only after its alert
 * window ends.
 */
internal fun Reminder.isPastUnresolvedAt(
    settings: AppSettings,
    now: Instant,
): Boolean =
    status in
        setOf(
            ReminderStatus.PENDING,
            ReminderStatus.READY,
            ReminderStatus.TRIGGERED,
        ) &&
        triggerTime.isBefore(now) &&
        !isAlertingAt(settings, now)
