/*
 * Computes the next instance of a recurring reminder once an occurrence has been completed. The
 * repeat rule advances the trigger time in the given zone, then keeps advancing until it passes
 * the completion instant, so missed occurrences are skipped. The result is a new pending copy,
 * with event and deadline times shifted by the same amount as the trigger.
 */
package com.torrozo.app.core.time

import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.core.model.RepeatRule
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.util.UUID

object RecurrenceCalculator {
    fun nextOccurrence(
        reminder: Reminder,
        completedAt: Instant,
        zoneId: ZoneId,
    ): Reminder? {
        // Non-recurring reminders yield null, as does RepeatRule.NONE below even when the flag is
        // set.
        if (!reminder.isRecurring) return null
        // Steps are taken on zoned date-times, so additions follow calendar rules in zoneId and
        // keep the local clock time across offset changes.
        val current = reminder.triggerTime.atZone(zoneId)
        var candidate = when (reminder.repeatRule) {
            RepeatRule.NONE -> return null
            RepeatRule.DAILY -> current.plusDays(1)
            RepeatRule.WEEKLY -> current.plusWeeks(1)
            // plusMonths clamps to the month's last day, e.g. Jan 31 becomes Feb 28 (or 29).
            RepeatRule.MONTHLY -> current.plusMonths(1)
            // Both rules walk day by day from the next day to the first Monday to Friday; from a
            // Friday this lands on Monday.
            RepeatRule.WEEKDAYS,
            RepeatRule.SMART_SKIP_HOLIDAYS,
            -> generateSequence(current.plusDays(1)) { it.plusDays(1) }
                .first { it.dayOfWeek !in setOf(java.time.DayOfWeek.SATURDAY, java.time.DayOfWeek.SUNDAY) }
            // From a Monday this lands on Saturday; from a Saturday, on Sunday.
            RepeatRule.WEEKENDS -> generateSequence(current.plusDays(1)) { it.plusDays(1) }
                .first { it.dayOfWeek in setOf(java.time.DayOfWeek.SATURDAY, java.time.DayOfWeek.SUNDAY) }
            RepeatRule.BIWEEKLY -> current.plusWeeks(2)
            RepeatRule.YEARLY -> current.plusYears(1)
        }
        // Keep stepping forward until the occurrence lies after the completion time
        while (!candidate.toInstant().isAfter(completedAt)) {
            // Each step starts from the candidate. Example: a daily 08:00 reminder due Monday and
            // completed Wednesday at 10:00 goes Tuesday, Wednesday, then Thursday 08:00.
            candidate = when (reminder.repeatRule) {
                RepeatRule.NONE -> return null
                RepeatRule.DAILY -> candidate.plusDays(1)
                RepeatRule.WEEKLY -> candidate.plusWeeks(1)
                RepeatRule.MONTHLY -> candidate.plusMonths(1)
                RepeatRule.WEEKDAYS,
                RepeatRule.SMART_SKIP_HOLIDAYS,
                -> generateSequence(candidate.plusDays(1)) { it.plusDays(1) }
                    .first { it.dayOfWeek !in setOf(java.time.DayOfWeek.SATURDAY, java.time.DayOfWeek.SUNDAY) }
                RepeatRule.WEEKENDS -> generateSequence(candidate.plusDays(1)) { it.plusDays(1) }
                    .first { it.dayOfWeek in setOf(java.time.DayOfWeek.SATURDAY, java.time.DayOfWeek.SUNDAY) }
                RepeatRule.BIWEEKLY -> candidate.plusWeeks(2)
                RepeatRule.YEARLY -> candidate.plusYears(1)
            }
        }
        // An exact instant difference, so an event 30 minutes after the old trigger stays 30
        // minutes after the new one.
        val delta = Duration.between(reminder.triggerTime, candidate.toInstant())
        // Lifecycle fields are reset: a fresh random id, PENDING status, zero nags, both
        // timestamps set to completedAt, and completion and acknowledgement cleared.
        return reminder.copy(
            id = UUID.randomUUID().toString(),
            triggerTime = candidate.toInstant(),
            eventTime = reminder.eventTime?.plus(delta),
            deadlineTime = reminder.deadlineTime?.plus(delta),
            status = ReminderStatus.PENDING,
            nagCount = 0,
            updatedAt = completedAt,
            createdAt = completedAt,
            completedAt = null,
            acknowledgedAt = null,
        )
    }
}
