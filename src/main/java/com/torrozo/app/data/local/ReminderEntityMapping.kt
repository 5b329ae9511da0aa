/*
 * Converts between the Reminder model and its Room row in both directions: Instants become epoch
 * milliseconds and back, null times stay null, and category, importance, status and repeat rule
 * are stored as wire strings.
 */
package com.torrozo.app.data.local

import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderCategory
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.core.model.RepeatRule
import java.time.Instant

/**
 * toEpochMilli drops any sub-millisecond part, so a round trip through toModel gives times
 * truncated to whole milliseconds.
 */
fun Reminder.toEntity(): ReminderEntity = ReminderEntity(
    id = id,
    rawText = rawText,
    title = title,
    triggerTimeEpochMillis = triggerTime.toEpochMilli(),
    eventTimeEpochMillis = eventTime?.toEpochMilli(),
    deadlineTimeEpochMillis = deadlineTime?.toEpochMilli(),
    category = category.wireValue,
    importance = importance.wireValue,
    status = status.wireValue,
    nagCount = nagCount,
    createdAtEpochMillis = createdAt.toEpochMilli(),
    updatedAtEpochMillis = updatedAt.toEpochMilli(),
    acknowledgedAtEpochMillis = acknowledgedAt?.toEpochMilli(),
    completedAtEpochMillis = completedAt?.toEpochMilli(),
    location = location,
    remindBeforeMinutes = remindBeforeMinutes,
    repeatRule = repeatRule.wireValue,
)

/**
 * Each enum is rebuilt by its own fromWireValue, so those parsers decide what happens to a stored
 * string they do not accept; this mapping adds no fallback.
 */
fun ReminderEntity.toModel(): Reminder = Reminder(
    id = id,
    rawText = rawText,
    title = title,
    triggerTime = Instant.ofEpochMilli(triggerTimeEpochMillis),
    eventTime = eventTimeEpochMillis?.let { Instant.ofEpochMilli(it) },
    deadlineTime = deadlineTimeEpochMillis?.let { Instant.ofEpochMilli(it) },
    category = ReminderCategory.fromWireValue(category),
    importance = ReminderImportance.fromWireValue(importance),
    status = ReminderStatus.fromWireValue(status),
    nagCount = nagCount,
    createdAt = Instant.ofEpochMilli(createdAtEpochMillis),
    updatedAt = Instant.ofEpochMilli(updatedAtEpochMillis),
    acknowledgedAt = acknowledgedAtEpochMillis?.let { Instant.ofEpochMilli(it) },
    completedAt = completedAtEpochMillis?.let { Instant.ofEpochMilli(it) },
    location = location,
    remindBeforeMinutes = remindBeforeMinutes,
    repeatRule = RepeatRule.fromWireValue(repeatRule),
)
