/*
 * Implements the reminder contract over ReminderDao, converting entities to models on every read
 * and models to entities on every write, with each method making a single DAO call.
 */
package com.torrozo.app.data

import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.data.local.ReminderDao
import com.torrozo.app.data.local.toEntity
import com.torrozo.app.data.local.toModel
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RoomReminderRepository(
    private val reminderDao: ReminderDao,
) : ReminderRepository {
    override fun observeAll(): Flow<List<Reminder>> {
        // The mapping runs inside the flow, so each list the DAO emits is converted as a whole
        // into models.
        return reminderDao.observeAll().map { entities -> entities.map { it.toModel() } }
    }

    override suspend fun getAll(): List<Reminder> {
        return reminderDao.getAll().map { it.toModel() }
    }

    override suspend fun findById(id: String): Reminder? {
        // A missing id stays null and skips conversion.
        return reminderDao.findById(id)?.toModel()
    }

    override suspend fun save(reminder: Reminder) {
        reminderDao.upsert(reminder.toEntity())
    }

    override suspend fun deleteAll() {
        reminderDao.deleteAll()
    }

    override suspend fun replaceOccurrence(completed: Reminder, next: Reminder) {
        reminderDao.replaceOccurrence(completed.toEntity(), next.toEntity())
    }

    /**
     * For COMPLETED at epoch millis 5000, the DAO gets 5000 as the change time, null as
     * acknowledged and 5000 as completed.
     */
    override suspend fun changeStatus(id: String, status: ReminderStatus, changedAt: Instant) {
        // The acknowledged/completed timestamps are only set for the matching status.
        reminderDao.updateStatus(
            id,
            status.wireValue,
            changedAt.toEpochMilli(),
            changedAt.toEpochMilli().takeIf { status == ReminderStatus.ACKNOWLEDGED },
            changedAt.toEpochMilli().takeIf { status == ReminderStatus.COMPLETED },
        )
    }
}
