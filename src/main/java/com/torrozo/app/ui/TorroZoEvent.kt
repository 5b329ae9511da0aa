/*
 * Sealed set of app events: a saved reminder with whether it was newly created, a cancelled
 * reminder, a settings reset, and deletion of reminder data.
 */
package com.torrozo.app.ui

import com.torrozo.app.core.model.Reminder

sealed interface TorroZoEvent {
    data class ReminderSaved(
        val reminder: Reminder,
        val createdNew: Boolean,
    ) : TorroZoEvent

    data class ReminderCancelled(
        val reminder: Reminder,
    ) : TorroZoEvent

    data object SettingsReset : TorroZoEvent

    data object ReminderDataDeleted : TorroZoEvent
}
