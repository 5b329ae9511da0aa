/*
 * Declares the storage contract for reminders: a live stream, one-shot suspend reads and writes,
 * and swapping a finished occurrence for its next one.
 */
package com.torrozo.app.data

import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderStatus
import java.time.Instant
import kotlinx.coroutines.flow.Flow

interface ReminderRepository {
    fun observeAll(): Flow<List<Reminder>>
    suspend fun getAll(): List<Reminder>
    suspend fun findById(id: String): Reminder?
    suspend fun save(reminder: Reminder)
    suspend fun deleteAll()
    suspend fun replaceOccurrence(completed: Reminder, next: Reminder)
    /**
     * Callers that omit changedAt get the current time.
     */
    suspend fun changeStatus(id: String, status: ReminderStatus, changedAt: Instant = Instant.now())
}
