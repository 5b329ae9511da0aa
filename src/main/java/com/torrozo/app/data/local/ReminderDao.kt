/*
 * Declares the Room queries for the reminders table: a live Flow and a one-shot list, both ordered
 * by trigger time, a lookup by id, upserts, a full wipe and an in-place status update.
 */
package com.torrozo.app.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

@Dao
interface ReminderDao {
    @Query("SELECT * FROM reminders ORDER BY triggerTimeEpochMillis ASC")
    fun observeAll(): Flow<List<ReminderEntity>>

    @Query("SELECT * FROM reminders ORDER BY triggerTimeEpochMillis ASC")
    suspend fun getAll(): List<ReminderEntity>

    @Query("SELECT * FROM reminders WHERE id = :id LIMIT 1")
    suspend fun findById(id: String): ReminderEntity?

    @Upsert
    suspend fun upsert(reminder: ReminderEntity)

    @Upsert
    suspend fun upsertAll(reminders: List<ReminderEntity>)

    /**
     * Runs both upserts in one transaction, so the completed occurrence and the next one are saved
     * together or not at all.
     */
    @Transaction
    suspend fun replaceOccurrence(completed: ReminderEntity, next: ReminderEntity) {
        upsertAll(listOf(completed, next))
    }

    @Query("DELETE FROM reminders")
    suspend fun deleteAll()

    /**
     * COALESCE keeps the stored value when an argument is null, so passing null for completedAt
     * keeps an earlier completion time instead of clearing it.
     */
    @Query(
        """
        UPDATE reminders
        SET status = :status,
            updatedAtEpochMillis = :updatedAtEpochMillis,
            acknowledgedAtEpochMillis = COALESCE(:acknowledgedAtEpochMillis, acknowledgedAtEpochMillis),
            completedAtEpochMillis = COALESCE(:completedAtEpochMillis, completedAtEpochMillis)
        WHERE id = :id
        """,
    )
    suspend fun updateStatus(
        id: String,
        status: String,
        updatedAtEpochMillis: Long,
        acknowledgedAtEpochMillis: Long?,
        completedAtEpochMillis: Long?,
    )
}
