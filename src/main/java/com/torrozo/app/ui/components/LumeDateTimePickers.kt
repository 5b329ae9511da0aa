/*
 * Shows two dialogs: one picks a LocalDate and one picks a LocalTime, and each hands the value to
 * onConfirm. Either dialog can be dismissed through onDismiss, which returns nothing. The date
 * dialog wraps Material's DatePicker state and converts between LocalDate and epoch milliseconds
 * at UTC. The time dialog keeps hour and minute in its own remembered state and feeds them to two
 * NumberWheel pickers. Neither dialog holds an open or closed flag, so the caller shows one by
 * composing it and hides it by no longer composing it.
 */
package com.torrozo.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torrozo.app.R
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset

// Labels and titles come from LumeDateTimePickersSlots.

/**
 * Material date picker in a dialog. The picker counts days as UTC midnights, so the date is
 * converted at UTC both ways; confirm does nothing until a date is selected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LumeDatePickerDialog(
    initialDate: LocalDate,
    onConfirm: (LocalDate) -> Unit,
    onDismiss: () -> Unit,
) {
    // The initial millis are read only when the state is first created, so a later change to
    // initialDate does not move the selection while the dialog stays composed. A date becomes its
    // UTC midnight, so reading it back at UTC gives the same day whatever the device zone is.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = initialDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
    )
    // Read once here, then called inside the picker's title slot below.
    val title = LumeDateTimePickersSlots.datePickerTitle
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    state.selectedDateMillis?.let {
                        // Converting at UTC mirrors the conversion of the initial date, so the
                        // chosen day reaches onConfirm unchanged.
                        onConfirm(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate())
                    }
                },
                enabled = state.selectedDateMillis != null,
                content = LumeDateTimePickersSlots.datePickerConfirmLabel,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = LumeDateTimePickersSlots.datePickerCancelLabel)
        },
    ) {
        // The same padding as the picker's default title.
        DatePicker(
            state = state,
            title = { Box(Modifier.padding(start = 24.dp, end = 12.dp, top = 16.dp)) { title() } },
        )
    }
}

/**
 * Hour (0–23) and minute (0–59) wheels in a dialog; confirm returns the wheels' time.
 */
@Composable
fun LumeTimePickerDialog(
    initialTime: LocalTime,
    onConfirm: (LocalTime) -> Unit,
    onDismiss: () -> Unit,
) {
    // Plain remember keeps the wheel positions across recompositions but seeds them from
    // initialTime only when the dialog enters composition, so a new initialTime while it is open
    // is ignored.
    var hour by remember { mutableIntStateOf(initialTime.hour) }
    var minute by remember { mutableIntStateOf(initialTime.minute) }
    // Confirm reads hour and minute at click time, so it returns whatever the wheels last reported
    // through onSelectionChanged.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(LocalTime.of(hour, minute)) },
                content = LumeDateTimePickersSlots.timePickerConfirmLabel,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = LumeDateTimePickersSlots.timePickerCancelLabel)
        },
        title = LumeDateTimePickersSlots.timePickerTitle,
        text = {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The wheel ranges 0..23 and 0..59 match what LocalTime.of accepts for hour and
                // minute. Both wheels get the same 64dp width, so the colon stays centered between
                // them.
                NumberWheel(
                    values = 0..23,
                    selectedValue = hour,
                    onSelectionChanged = { hour = it },
                    contentDescription = stringResource(R.string.time_picker_hour),
                    modifier = Modifier.width(64.dp),
                )
                Text(":", style = MaterialTheme.typography.titleLarge)
                NumberWheel(
                    values = 0..59,
                    selectedValue = minute,
                    onSelectionChanged = { minute = it },
                    contentDescription = stringResource(R.string.time_picker_minute),
                    modifier = Modifier.width(64.dp),
                )
            }
        },
    )
}
