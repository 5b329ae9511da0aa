package com.torrozo.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.torrozo.app.ui.TorroZoUiState

/**
 * Records (issue 8). STUB: body to be written. onOpenReminder opens the archived detail.
 */
@Composable
fun RecordsScreen(
    state: TorroZoUiState,
    onBack: () -> Unit,
    onOpenReminder: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
}
