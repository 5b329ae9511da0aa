/*
 * Describes one reminder as an immutable value and derives its lifecycle flags and list ordering
 * from status alone. Each flag is recomputed on every read, so changing a reminder's state means
 * building a new instance, for example with copy, carrying the new status.
 */
package com.torrozo.app.core.model

import java.time.Instant
import java.util.UUID

data class Reminder(
    val id: String = UUID.randomUUID().toString(),
    val rawText: String,
    val title: String,
    val triggerTime: Instant,
    val eventTime: Instant? = null,
    val deadlineTime: Instant? = null,
    val category: ReminderCategory = ReminderCategory.OTHER,
    val importance: ReminderImportance = ReminderImportance.NORMAL,
    val status: ReminderStatus = ReminderStatus.PENDING,
    val nagCount: Int = 0,
    val createdAt: Instant = Instant.now(),
    val updatedAt: Instant = Instant.now(),
    val acknowledgedAt: Instant? = null,
    val completedAt: Instant? = null,
    val location: String? = null,
    val remindBeforeMinutes: Int = 0,
    val repeatRule: RepeatRule = RepeatRule.NONE,
) {
    val isOpen: Boolean
        get() = status in setOf(
            ReminderStatus.PENDING,
            ReminderStatus.READY,
            ReminderStatus.TRIGGERED,
            ReminderStatus.OVERDUE,
            ReminderStatus.ACKNOWLEDGED,
        )

    val isScheduled: Boolean
        get() = status == ReminderStatus.PENDING || status == ReminderStatus.READY

    val canNotify: Boolean
        get() = status in setOf(ReminderStatus.PENDING, ReminderStatus.READY, ReminderStatus.TRIGGERED)

    val isRecurring: Boolean get() = repeatRule != RepeatRule.NONE

    /**
     * OVERDUE and ACKNOWLEDGED count as both open and history, so a reminder in either status can
     * appear in both lists.
     */
    val isHistoryItem: Boolean
        get() = status in setOf(
            ReminderStatus.OVERDUE,
            ReminderStatus.ACKNOWLEDGED,
            ReminderStatus.COMPLETED,
            ReminderStatus.CANCELLED,
        )

    /**
     * The when is exhaustive, so adding a status will not compile until it gets a rank here. Lower
     * ranks sort first, which puts OVERDUE (5) after COMPLETED (4).
     */
    val statusSortRank: Int
        get() = when (status) {
            ReminderStatus.TRIGGERED -> 0
            ReminderStatus.READY -> 1
            ReminderStatus.PENDING -> 2
            ReminderStatus.ACKNOWLEDGED -> 3
            ReminderStatus.COMPLETED -> 4
            ReminderStatus.OVERDUE -> 5
            ReminderStatus.CANCELLED -> 6
        }
}
