/*
 * Coordinates each change to a reminder's life: a public suspend method loads or receives a
 * Reminder, works out its new status from the clock, saves it through the repository, and then
 * cancels, arms or publishes alarms and notifications to match. Settings are read from the first
 * value of the settings flow on every call rather than kept. scheduleOrPublish is the shared step
 * after an edit, while onAlarm handles fired alarms. restoreSchedules and refreshDueStates sweep
 * every stored reminder to rebuild alarms and move past-due reminders to their current status.
 */
package com.torrozo.app.reminder

import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.core.time.LumeClock
import com.torrozo.app.core.time.RecurrenceCalculator
import com.torrozo.app.data.ReminderRepository
import com.torrozo.app.data.preferences.AppSettings
import com.torrozo.app.data.preferences.AppSettingsRepository
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.flow.first

/**
 * Holds no mutable state of its own; every decision comes from the repositories, the settings and
 * the clock at call time.
 */
class ReminderCoordinator(
    private val reminderRepository: ReminderRepository,
    private val settingsRepository: AppSettingsRepository,
    private val alarmScheduler: ReminderAlarmScheduler,
    private val notificationPublisher: ReminderNotificationPublisher,
    private val clock: LumeClock,
) {
    suspend fun save(reminder: Reminder) {
        val now = clock.now()
        // isAfter is strict, so a trigger equal to now counts as OVERDUE; clearing acknowledgedAt
        // and completedAt reopens an edited reminder.
        val final = reminder.copy(
            status = if (reminder.triggerTime.isAfter(now)) ReminderStatus.PENDING else ReminderStatus.OVERDUE,
            updatedAt = now,
            acknowledgedAt = null,
            completedAt = null,
        )
        reminderRepository.save(final)
        val settings = settingsRepository.settings.first()
        // scheduleOrPublish cancels first, so a changed trigger time never leaves the previous
        // alarm armed.
        scheduleOrPublish(final, settings)
    }

    suspend fun complete(reminderId: String) {
        val current = reminderRepository.findById(reminderId) ?: return
        if (!current.isOpen) return
        val now = clock.now()
        val completed = current.copy(status = ReminderStatus.COMPLETED, updatedAt = now, completedAt = now)
        // The next occurrence is derived from the reminder as it was before completion; null means
        // it does not repeat, otherwise the completed row and the next one are stored together by
        // replaceOccurrence.
        val next = RecurrenceCalculator.nextOccurrence(current, now, clock.zoneId())
        if (next == null) {
            reminderRepository.save(completed)
        } else {
            reminderRepository.replaceOccurrence(completed, next)
        }
        // Old alarms and the notification are cleared before next is scheduled, so this cancel
        // cannot remove alarms set for next.
        alarmScheduler.cancel(reminderId)
        notificationPublisher.dismiss(reminderId)
        if (next != null) {
            val settings = settingsRepository.settings.first()
            scheduleOrPublish(next, settings)
        }
    }

    suspend fun snooze(reminderId: String) {
        val current = reminderRepository.findById(reminderId) ?: return
        if (!current.isOpen) return
        val settings = settingsRepository.settings.first()
        val now = clock.now()
        // With snoozeMinutes 10 and now 09:00 the new trigger is 09:10; resetting nagCount lets
        // the nag limit start over.
        val trigger = now.plus(Duration.ofMinutes(settings.snoozeMinutes.toLong()))
        val updated = current.copy(
            triggerTime = trigger,
            status = ReminderStatus.PENDING,
            nagCount = 0,
            updatedAt = now,
            acknowledgedAt = null,
        )
        reminderRepository.save(updated)
        notificationPublisher.dismiss(reminderId)
        // With snoozeMinutes 0 the trigger equals now, which is not after now, so the reminder is
        // published at once instead of armed.
        scheduleOrPublish(updated, settings)
    }

    suspend fun stop(reminderId: String) {
        val current = reminderRepository.findById(reminderId) ?: return
        if (!current.isOpen) return
        val now = clock.now()
        // Unlike complete, stopping does not advance a recurrence or schedule anything; the
        // reminder just becomes ACKNOWLEDGED.
        reminderRepository.save(
            current.copy(status = ReminderStatus.ACKNOWLEDGED, acknowledgedAt = now, updatedAt = now),
        )
        alarmScheduler.cancel(reminderId)
        notificationPublisher.dismiss(reminderId)
    }

    suspend fun cancel(reminderId: String) {
        val current = reminderRepository.findById(reminderId) ?: return
        // There is no isOpen check here, so any status, including COMPLETED, can be turned into
        // CANCELLED.
        val updated = current.copy(status = ReminderStatus.CANCELLED, updatedAt = clock.now())
        reminderRepository.save(updated)
        alarmScheduler.cancel(reminderId)
        notificationPublisher.dismiss(reminderId)
    }

    suspend fun restore(reminder: Reminder) {
        val now = clock.now()
        // Follows the same status rules as save, so a restored reminder whose trigger has passed
        // comes back as OVERDUE.
        val restored = reminder.copy(
            status = if (reminder.triggerTime.isAfter(now)) ReminderStatus.PENDING else ReminderStatus.OVERDUE,
            updatedAt = clock.now(),
            acknowledgedAt = null,
            completedAt = null,
        )
        reminderRepository.save(restored)
        val settings = settingsRepository.settings.first()
        scheduleOrPublish(restored, settings)
    }

    suspend fun toggleImportance(reminderId: String) {
        val current = reminderRepository.findById(reminderId) ?: return
        val updated = current.copy(
            importance = if (current.importance == ReminderImportance.IMPORTANT) {
                ReminderImportance.NORMAL
            } else {
                ReminderImportance.IMPORTANT
            },
            updatedAt = clock.now(),
        )
        reminderRepository.save(updated)
        // Only reminders that can notify are rescheduled, so the new importance's nag count and
        // interval apply to them; other reminders keep their alarms unchanged.
        if (updated.canNotify) {
            val settings = settingsRepository.settings.first()
            scheduleOrPublish(updated, settings)
        }
    }

    suspend fun onAlarm(reminderId: String, kind: AlarmKind) {
        val current = reminderRepository.findById(reminderId) ?: return
        if (!current.canNotify) return
        val settings = settingsRepository.settings.first()
        if (!settings.notificationsEnabled) return
        val now = clock.now()

        // An alarm that fires before the trigger, as when the trigger was moved later, only
        // re-arms the future alarms.
        if (current.triggerTime.isAfter(now)) {
            scheduleFutureAlarms(current)
            return
        }

        val dueStatus = current.dueStatusAt(settings, now)
        // A reminder past its due window becomes OVERDUE and loses its alarms and notification
        // instead of being shown.
        if (dueStatus == ReminderStatus.OVERDUE) {
            reminderRepository.save(current.copy(status = ReminderStatus.OVERDUE, updatedAt = now))
            alarmScheduler.cancel(reminderId)
            notificationPublisher.dismiss(reminderId)
            return
        }

        // Only NAG alarms raise the count; a primary or deadline alarm keeps it, so nagCount 2
        // with a NAG alarm becomes 3.
        val nextCount = if (kind == AlarmKind.NAG) current.nagCount + 1 else current.nagCount
        val triggered = current.copy(status = ReminderStatus.TRIGGERED, nagCount = nextCount, updatedAt = now)
        reminderRepository.save(triggered)
        // The two flags tell the publisher whether this is the deadline alarm and whether it is
        // the primary alarm.
        notificationPublisher.publish(
            triggered,
            settings,
            kind == AlarmKind.DEADLINE,
            kind == AlarmKind.PRIMARY,
        )

        // A deadline alarm ends the chain: no further nag follows it.
        if (kind == AlarmKind.DEADLINE) return

        val maxCount = if (triggered.importance == ReminderImportance.IMPORTANT) {
            settings.importantNagCount
        } else {
            settings.normalNagCount
        }
        val interval = if (triggered.importance == ReminderImportance.IMPORTANT) {
            settings.importantNagIntervalMinutes
        } else {
            settings.normalNagIntervalMinutes
        }
        // With IMPORTANT, importantNagCount 3 and interval 5, the primary alarm schedules a nag at
        // now plus 5 minutes; nags raise the count to 1, 2 and 3, and at 3 nothing more is
        // scheduled, giving three nags in all.
        if (triggered.nagCount < maxCount) {
            alarmScheduler.scheduleNag(reminderId, now.plus(Duration.ofMinutes(interval.toLong())))
        }
    }

    suspend fun restoreSchedules(publishExistingNotifications: Boolean = true) {
        val settings = settingsRepository.settings.first()
        val now = clock.now()
        reminderRepository.getAll().forEach { reminder ->
            alarmScheduler.cancel(reminder.id)
            when {
                // With notifications off each reminder's notification is dismissed and nothing is
                // armed.
                !settings.notificationsEnabled -> notificationPublisher.dismiss(reminder.id)
                reminder.isScheduled && reminder.triggerTime.isAfter(now) -> scheduleFutureAlarms(reminder)
                // A triggered reminder whose trigger lies in the future goes back to pending.
                reminder.status == ReminderStatus.TRIGGERED && reminder.triggerTime.isAfter(now) -> {
                    val rescheduled = reminder.copy(
                        status = ReminderStatus.PENDING,
                        updatedAt = now,
                    )
                    reminderRepository.save(rescheduled)
                    scheduleFutureAlarms(rescheduled)
                }
                // A reminder reaching here has a trigger that is not in the future, or is not
                // isScheduled; its status is recomputed and saved only when it changed.
                reminder.status == ReminderStatus.PENDING ||
                    reminder.status == ReminderStatus.READY ||
                    reminder.status == ReminderStatus.TRIGGERED -> {
                    val due = reminder.copy(status = reminder.dueStatusAt(settings, now), updatedAt = now)
                    if (due.status != reminder.status) reminderRepository.save(due)
                    // Passing false restores state and alarms without posting notifications again;
                    // nag and deadline alarms are still armed below.
                    if (due.status == ReminderStatus.TRIGGERED && publishExistingNotifications) {
                        notificationPublisher.publish(due, settings)
                    }
                    if (due.status == ReminderStatus.TRIGGERED) {
                        scheduleNextNagIfNeeded(due, settings, now)
                        due.deadlineTime
                            ?.takeIf { it.isAfter(now) }
                            ?.let { alarmScheduler.scheduleDeadline(due.id, it) }
                    } else {
                        notificationPublisher.dismiss(reminder.id)
                    }
                }
                // Other statuses need nothing more, since their alarms were already cancelled at
                // the top of the loop.
                reminder.status == ReminderStatus.OVERDUE -> notificationPublisher.dismiss(reminder.id)
            }
        }
    }

    suspend fun refreshDueStates() {
        val settings = settingsRepository.settings.first()
        val now = clock.now()
        // Only open statuses whose trigger has passed are examined; this sweep arms nothing and
        // cancels alarms only for reminders that turn OVERDUE.
        reminderRepository.getAll().forEach { reminder ->
            if ((reminder.status == ReminderStatus.PENDING ||
                    reminder.status == ReminderStatus.READY ||
                    reminder.status == ReminderStatus.TRIGGERED) &&
                !reminder.triggerTime.isAfter(now)
            ) {
                val dueStatus = reminder.dueStatusAt(settings, now)
                if (reminder.status != dueStatus) {
                    reminderRepository.save(reminder.copy(status = dueStatus, updatedAt = now))
                    if (dueStatus == ReminderStatus.OVERDUE) {
                        alarmScheduler.cancel(reminder.id)
                        notificationPublisher.dismiss(reminder.id)
                    }
                }
            }
        }
    }

    suspend fun applyNotificationSetting(enabled: Boolean) {
        val reminders = reminderRepository.getAll()
        if (!enabled) {
            // Disabling cancels each reminder's alarms and clears all notifications, while
            // enabling runs the full restoreSchedules sweep.
            reminders.forEach { reminder -> alarmScheduler.cancel(reminder.id) }
            notificationPublisher.dismissAll()
        } else {
            restoreSchedules(publishExistingNotifications = true)
        }
    }

    /**
     * The cancel runs first so no old alarm remains, even when notifying is not allowed. A past
     * trigger is published at once; a deadline still ahead and a triggered reminder's next nag get
     * alarms.
     */
    private fun scheduleOrPublish(reminder: Reminder, settings: AppSettings) {
        alarmScheduler.cancel(reminder.id)
        if (!settings.notificationsEnabled || !reminder.canNotify) return
        // The clock is read again here, so the comparison uses the time at scheduling rather than
        // the caller's now.
        if (reminder.triggerTime.isAfter(clock.now())) {
            scheduleFutureAlarms(reminder)
        } else {
            notificationPublisher.publish(reminder, settings)
            reminder.deadlineTime
                ?.takeIf { it.isAfter(clock.now()) }
                ?.let { alarmScheduler.scheduleDeadline(reminder.id, it) }
            // From save and restore the status is PENDING or OVERDUE, so this arms a nag only for
            // reminders passed in as TRIGGERED, such as from toggleImportance.
            if (reminder.status == ReminderStatus.TRIGGERED) {
                scheduleNextNagIfNeeded(reminder, settings, clock.now())
            }
        }
    }

    private fun scheduleFutureAlarms(reminder: Reminder) {
        alarmScheduler.schedulePrimary(reminder.id, reminder.triggerTime)
        // The deadline alarm is skipped when it has passed or equals the trigger, since the
        // primary alarm already covers that moment.
        reminder.deadlineTime
            ?.takeIf { it.isAfter(clock.now()) && it != reminder.triggerTime }
            ?.let { alarmScheduler.scheduleDeadline(reminder.id, it) }
    }

    /**
     * Applies the same limit as onAlarm but uses the current nagCount without raising it, so it
     * only arms the next nag.
     */
    private fun scheduleNextNagIfNeeded(
        reminder: Reminder,
        settings: AppSettings,
        now: Instant,
    ) {
        val maxCount = if (reminder.importance == ReminderImportance.IMPORTANT) {
            settings.importantNagCount
        } else {
            settings.normalNagCount
        }
        val interval = if (reminder.importance == ReminderImportance.IMPORTANT) {
            settings.importantNagIntervalMinutes
        } else {
            settings.normalNagIntervalMinutes
        }
        if (reminder.nagCount < maxCount) {
            alarmScheduler.scheduleNag(reminder.id, now.plus(Duration.ofMinutes(interval.toLong())))
        }
    }
}
