package com.torrozo.app.ui.components

import androidx.compose.runtime.Composable
import java.time.LocalDate
import java.time.LocalTime

// STUB: bodies to be written (issue 6). Labels come from ComposableSingletons$LumeDateTimePickersKt.

@Composable
fun LumeDatePickerDialog(
    initialDate: LocalDate,
    onConfirm: (LocalDate) -> Unit,
    onDismiss: () -> Unit,
) {
}

@Composable
fun LumeTimePickerDialog(
    initialTime: LocalTime,
    onConfirm: (LocalTime) -> Unit,
    onDismiss: () -> Unit,
) {
}
