package com.torrozo.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrozo.app.ui.TorroZoUiState

/**
 * Schedule tab (issue 7). STUB: body to be written.
 */
@Composable
fun ScheduleScreen(
    state: TorroZoUiState,
    temporarilyHiddenReminderId: String? = null,
    onOpenReminder: (String) -> Unit,
    onToggleImportance: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
}
