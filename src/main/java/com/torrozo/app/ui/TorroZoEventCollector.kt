/*
 * Turns each TorroZoEvent from a flow into navigation, snackbars and shared UI state. A saved
 * reminder closes the editor. A new reminder is handed to two shared states, while an edit gets a
 * snackbar. A cancel leaves the detail screen and offers undo through the view model. emit
 * suspends while a snackbar is showing, so the next event is handled only after it is dismissed.
 */
package com.torrozo.app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.torrozo.app.core.model.Reminder

import kotlinx.coroutines.flow.FlowCollector

internal class TorroZoEventCollector(
    private val navController: NavHostController,
    private val snackbarHostState: SnackbarHostState,
    private val savedMessage: String,
    private val cancelledMessage: String,
    private val undoLabel: String,
    private val viewModel: TorroZoViewModel,
    private val resetMessage: String,
    private val dataDeletedMessage: String,
    private val hiddenUntilInsertedReminderId: MutableState<String?>,
    private val insertionReminder: MutableState<Reminder?>,
) : FlowCollector<TorroZoEvent> {
    override suspend fun emit(value: TorroZoEvent) {
        when (value) {
            is TorroZoEvent.ReminderSaved -> {
                // The editor is popped only while it is still the current screen, so a late event
                // does not pop an unrelated one.
                if (navController.currentDestination?.route == Routes.EDITOR) {
                    if (value.createdNew) {
                        // Pops back to the kept Today entry, dropping every screen stacked above
                        // it.
                        navController.popBackStack(Routes.TODAY, false)
                    } else {
                        navController.popBackStack()
                    }
                }
                // A new reminder is announced by its insertion in the list, not by a snackbar.
                if (value.createdNew) {
                    hiddenUntilInsertedReminderId.value = value.reminder.id
                    insertionReminder.value = value.reminder
                } else {
                    snackbarHostState.showSnackbar(savedMessage)
                }
            }
            is TorroZoEvent.ReminderCancelled -> {
                if (navController.currentDestination?.route == Routes.DETAIL) {
                    navController.popBackStack()
                }
                // Only ActionPerformed restores the reminder; a dismissal or timeout leaves it
                // cancelled.
                if (showUndoSnackbar(snackbarHostState, cancelledMessage, undoLabel) == SnackbarResult.ActionPerformed) {
                    viewModel.restore(value.reminder)
                }
            }
            // Settings reset and data deletion just show their message, with no navigation.
            TorroZoEvent.SettingsReset -> snackbarHostState.showSnackbar(resetMessage)
            TorroZoEvent.ReminderDataDeleted -> snackbarHostState.showSnackbar(dataDeletedMessage)
        }
    }
}
