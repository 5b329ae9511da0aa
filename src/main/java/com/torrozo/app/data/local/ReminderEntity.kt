/*
 * Defines the Room row for one reminder, keyed by a string id, with every time stored as
 * epoch-millisecond Longs and enum-like fields as their wire strings.
 */
package com.torrozo.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reminders")
data class ReminderEntity(
    @PrimaryKey val id: String,
    val rawText: String,
    val title: String,
    val triggerTimeEpochMillis: Long,
    val eventTimeEpochMillis: Long?,
    val deadlineTimeEpochMillis: Long?,
    val category: String,
    val importance: String,
    val status: String,
    val nagCount: Int,
    val createdAtEpochMillis: Long,
    val updatedAtEpochMillis: Long,
    val acknowledgedAtEpochMillis: Long?,
    val completedAtEpochMillis: Long?,
    val location: String?,
    val remindBeforeMinutes: Int,
    val repeatRule: String,
)
