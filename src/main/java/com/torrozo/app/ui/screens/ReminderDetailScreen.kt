/*
 * Shows one reminder's details and routes the user's actions back to the caller through callbacks
 * keyed by the reminder's id. The top-level screen picks between a not-found state and a scrolling
 * body built from the hero header, the action row and the details card. Complete and cancel each
 * go through a confirmation dialog driven by a remembered flag, while the other actions call back
 * at once. The status-to-text and status-to-color helpers at the end feed the header's icon and
 * pill. The `archived` flag switches the action area to a reduced layout and hides the cancel
 * action.
 */
package com.torrozo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Snooze
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.torrozo.app.R
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.ui.components.CompactActionButton
import com.torrozo.app.ui.components.EmptyState
import com.torrozo.app.ui.components.IconCircle
import com.torrozo.app.ui.components.LumeBackground
import com.torrozo.app.ui.components.LumeCard
import com.torrozo.app.ui.components.SectionHeader
import com.torrozo.app.ui.components.ThinDivider
import com.torrozo.app.ui.theme.lumeDanger
import com.torrozo.app.ui.theme.lumeSuccess
import com.torrozo.app.ui.theme.lumeWarning
import com.torrozo.app.ui.util.categoryLabel
import com.torrozo.app.ui.util.formatDateTime
import com.torrozo.app.ui.util.formatReminderDay
import com.torrozo.app.ui.util.formatTime
import com.torrozo.app.ui.util.repeatLabel

/**
 * A null `reminder` shows only the not-found message, and every action callback receives
 * `reminder.id` rather than the reminder itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReminderDetailScreen(
    reminder: Reminder?,
    archived: Boolean,
    onBack: () -> Unit,
    onEdit: (String) -> Unit,
    onReschedule: (String, Boolean) -> Unit,
    onComplete: (String) -> Unit,
    onSnooze: (String) -> Unit,
    onStop: (String) -> Unit,
    onCancel: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Set by the Complete action and cleared by either dialog button or dismissal; `remember`
    // keeps it across recompositions only, so the open dialog is lost on a configuration change.
    var showComplete by remember { mutableStateOf(false) }
    // Raised only by the top-bar cancel icon, which exists just for open, non-archived reminders.
    var showCancel by remember { mutableStateOf(false) }

    LumeBackground(modifier = modifier) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = ReminderDetailScreenSlots.reminderDetailsTitle,
                    navigationIcon = {
                        IconButton(onClick = onBack, content = ReminderDetailScreenSlots.backIcon)
                    },
                    actions = {
                        if (reminder != null && reminder.isOpen && !archived) {
                            // Only raises the flag; the dialog itself is built after
                            // `LumeBackground`, outside the Scaffold.
                            IconButton(onClick = { showCancel = true }, content = ReminderDetailScreenSlots.cancelReminderIcon)
                        }
                    },
                    windowInsets = WindowInsets(0, 0, 0, 0),
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                )
            },
            containerColor = Color.Transparent,
        ) { padding ->
            if (reminder == null) {
                // Scaffold padding is applied before the extra 20dp so the message clears the top
                // bar.
                Box(Modifier.fillMaxSize().padding(padding).padding(20.dp), contentAlignment = Alignment.Center) {
                    EmptyState(stringResource(R.string.reminder_not_found))
                }
            } else {
                // `padding(padding)` comes before `verticalScroll` so the bar insets stay fixed,
                // while the later padding scrolls with the content.
                Column(
                    Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 20.dp, vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(22.dp),
                ) {
                    ReminderHero(reminder)
                    // Complete only opens the dialog; snooze and stop call back and then
                    // `onBack()` at once, and reschedule also passes `archived` so the caller can
                    // tell which list the reminder came from.
                    ReminderActions(
                        reminder = reminder,
                        archived = archived,
                        onComplete = { showComplete = true },
                        onSnooze = { onSnooze(reminder.id); onBack() },
                        onStop = { onStop(reminder.id); onBack() },
                        onEdit = { onEdit(reminder.id) },
                        onReschedule = { onReschedule(reminder.id, archived) },
                    )
                    ReminderDetailsCard(reminder)
                    // Adds 6dp of trailing room on top of the 22dp `spacedBy` gap after the last
                    // item.
                    Spacer(Modifier.height(6.dp))
                }
            }
        }
    }

    // The null check keeps a stale flag from showing a dialog once the reminder is gone, and it
    // smart-casts so `reminder.id` compiles.
    if (showComplete && reminder != null) {
        // On confirm the order is callback, clear flag, then `onBack()`, so the screen is left
        // only after completion has been requested.
        AlertDialog(
            onDismissRequest = { showComplete = false },
            confirmButton = {
                TextButton(onClick = { onComplete(reminder.id); showComplete = false; onBack() }, content = ReminderDetailScreenSlots.completeConfirmButtonText)
            },
            dismissButton = { TextButton(onClick = { showComplete = false }, content = ReminderDetailScreenSlots.completeDismissButtonText) },
            title = ReminderDetailScreenSlots.completeConfirmTitle,
            text = { Text(reminder.title) },
        )
    }
    // Unlike completion, confirming cancel does not call `onBack()`, so the screen stays and
    // redraws from whatever reminder the caller passes next.
    if (showCancel && reminder != null) {
        AlertDialog(
            onDismissRequest = { showCancel = false },
            confirmButton = {
                TextButton(onClick = { onCancel(reminder.id); showCancel = false }, content = ReminderDetailScreenSlots.cancelConfirmButtonText)
            },
            dismissButton = { TextButton(onClick = { showCancel = false }, content = ReminderDetailScreenSlots.cancelDismissButtonText) },
            title = ReminderDetailScreenSlots.cancelReminderTitle,
            text = ReminderDetailScreenSlots.cancelReminderMessage,
        )
    }
}

/**
 * The header shows the status-colored icon, the title, the trigger day and time, and a status
 * pill.
 */
@Composable
private fun ReminderHero(reminder: Reminder) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        IconCircle(Icons.Outlined.NotificationsActive, color = reminder.statusColor(), size = 72.dp)
        Text(
            reminder.title,
            style = MaterialTheme.typography.headlineMedium,
            textAlign = TextAlign.Center,
        )
        // Both parts come from `triggerTime` and are joined with a middle dot.
        Text(
            "${formatReminderDay(reminder.triggerTime)} · ${formatTime(reminder.triggerTime)}",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The same status color tints the pill text and, at 12% alpha, fills its circular
        // background.
        val color = reminder.statusColor()
        Text(
            text = reminder.statusPillText(),
            modifier = Modifier
                .background(color.copy(alpha = 0.12f), CircleShape)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            color = color,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Archived reminders get a read-only card with at most a reschedule button; other reminders get a
 * row of compact buttons chosen by status.
 */
@Composable
private fun ReminderActions(
    reminder: Reminder,
    archived: Boolean,
    onComplete: () -> Unit,
    onSnooze: () -> Unit,
    onStop: () -> Unit,
    onEdit: () -> Unit,
    onReschedule: () -> Unit,
) {
    if (archived) {
        LumeCard(modifier = Modifier.fillMaxWidth(), radius = 16, padding = 12) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Archive, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.size(7.dp))
                Text(
                    stringResource(R.string.archived),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            // A cancelled archived reminder shows only the "archived" label, while any other
            // archived status also offers rescheduling.
            if (reminder.status != ReminderStatus.CANCELLED) {
                Spacer(Modifier.height(10.dp))
                Button(
                    onClick = onReschedule,
                    modifier = Modifier.fillMaxWidth(),
                    content = ReminderDetailScreenSlots.rescheduleButtonContent,
                )
            }
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The Complete button shows whenever `isOpen` holds, so it can appear alongside the
            // snooze and stop buttons.
            if (reminder.isOpen) {
                CompactActionButton(stringResource(R.string.action_complete), Icons.Outlined.Check, lumeSuccess, onComplete)
            }
            // Snooze and stop appear only while the reminder is in the TRIGGERED state.
            if (reminder.status == ReminderStatus.TRIGGERED) {
                CompactActionButton(stringResource(R.string.action_snooze_short), Icons.Outlined.Snooze, lumeWarning, onSnooze)
                CompactActionButton(stringResource(R.string.action_stop_short), Icons.Outlined.Stop, lumeDanger, onStop)
            }
            // The weighted spacer pushes the last button to the row's end, however many buttons
            // come before it.
            Spacer(Modifier.weight(1f))
            // An OVERDUE reminder swaps Edit for Reschedule, changing the label, icon and callback
            // together; for example OVERDUE gives Refresh and `onReschedule`, and PENDING gives
            // Edit and `onEdit`.
            val isOverdue = reminder.status == ReminderStatus.OVERDUE
            CompactActionButton(
                text = stringResource(if (isOverdue) R.string.reschedule_reminder else R.string.action_edit),
                icon = if (isOverdue) Icons.Outlined.Refresh else Icons.Outlined.Edit,
                color = MaterialTheme.colorScheme.primary,
                onClick = if (isOverdue) onReschedule else onEdit,
            )
        }
    }
}

/**
 * Builds a list of label–value rows with a divider placed before each row except the first.
 */
@Composable
private fun ReminderDetailsCard(reminder: Reminder) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionHeader(stringResource(R.string.details), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            shadowElevation = 0.dp,
        ) {
            Column {
                DetailRow(stringResource(R.string.field_category), categoryLabel(reminder.category))
                ThinDivider()
                DetailRow(stringResource(R.string.field_reminder_time), formatDateTime(reminder.triggerTime))
                // The deadline row wins over the event row: `let` returns Unit, which is non-null,
                // so the elvis branch runs only when `deadlineTime` is null, and at most one of
                // the two rows appears.
                reminder.deadlineTime?.let {
                    ThinDivider()
                    DetailRow(stringResource(R.string.field_deadline_time), formatDateTime(it))
                } ?: reminder.eventTime?.let {
                    ThinDivider()
                    DetailRow(stringResource(R.string.field_event_time), formatDateTime(it))
                }
                ThinDivider()
                DetailRow(
                    stringResource(R.string.field_importance),
                    stringResource(if (reminder.importance == ReminderImportance.IMPORTANT) R.string.importance_important else R.string.importance_normal),
                )
                // A null or blank location leaves out both the row and its divider.
                reminder.location?.takeIf { it.isNotBlank() }?.let {
                    ThinDivider()
                    DetailRow(stringResource(R.string.field_location), it)
                }
                ThinDivider()
                DetailRow(stringResource(R.string.field_repeat), repeatLabel(reminder.repeatRule))
                ThinDivider()
                DetailRow(stringResource(R.string.created_at), formatDateTime(reminder.createdAt))
                // The original-text row appears only when `rawText` differs from `title`, so an
                // unchanged title is not shown twice.
                if (reminder.rawText != reminder.title) {
                    ThinDivider()
                    DetailRow(stringResource(R.string.field_original_text), reminder.rawText)
                }
            }
        }
    }
}

/**
 * Puts the label on the left and the value right-aligned on the same line.
 */
@Composable
private fun DetailRow(title: String, value: String) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The weighted spacer takes the free width so the value sits against the right edge.
        Spacer(Modifier.weight(1f))
        Text(
            value,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.End,
            fontWeight = FontWeight.Normal,
        )
    }
}

/**
 * PENDING and READY share the "upcoming" label, and the TRIGGERED count is clamped to at least 1,
 * so a `nagCount` of 0 still reads as one reminder sent.
 */
@Composable
private fun Reminder.statusPillText(): String =
    when (status) {
        ReminderStatus.PENDING, ReminderStatus.READY -> stringResource(R.string.upcoming_reminder)
        ReminderStatus.TRIGGERED -> stringResource(R.string.reminders_sent_format, maxOf(nagCount, 1))
        ReminderStatus.OVERDUE -> stringResource(R.string.status_overdue)
        ReminderStatus.ACKNOWLEDGED -> stringResource(R.string.status_acknowledged)
        ReminderStatus.COMPLETED -> stringResource(R.string.status_completed)
        ReminderStatus.CANCELLED -> stringResource(R.string.status_cancelled)
    }

/**
 * This `when` has no else branch and groups statuses the same way as `statusPillText`, so any new
 * `ReminderStatus` value must get a branch here before the expression compiles.
 */
@Composable
private fun Reminder.statusColor() =
    when (status) {
        ReminderStatus.PENDING, ReminderStatus.READY -> MaterialTheme.colorScheme.primary
        ReminderStatus.TRIGGERED -> lumeDanger
        ReminderStatus.OVERDUE -> lumeWarning
        ReminderStatus.ACKNOWLEDGED -> MaterialTheme.colorScheme.onSurfaceVariant
        ReminderStatus.COMPLETED -> lumeSuccess
        ReminderStatus.CANCELLED -> MaterialTheme.colorScheme.error
    }
