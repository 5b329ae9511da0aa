/*
 * Gathers reminders, settings, current time, optional editor state and two flags into one
 * immutable screen state.
 */
package com.torrozo.app.ui

import com.torrozo.app.core.model.Reminder
import com.torrozo.app.data.preferences.AppSettings
import java.time.Instant

/**
 * The defaults start with isLoading true, now at EPOCH and editor null.
 */
data class TorroZoUiState(
    val reminders: List<Reminder> = emptyList(),
    val settings: AppSettings = AppSettings(),
    val now: Instant = Instant.EPOCH,
    val editor: ReminderEditorState? = null,
    val exactAlarmsAvailable: Boolean = true,
    val isLoading: Boolean = true
)
