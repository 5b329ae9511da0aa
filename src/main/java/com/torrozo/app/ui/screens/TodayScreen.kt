/*
 * Builds the "today" screen. TodayScreen splits state.reminders into four lists: reminders
 * alerting now, scheduled ones later today, overdue ones from today, and ones completed today. It
 * compares instants as local dates in the device's default zone against state.now. The lists are
 * laid out as sections in a LazyColumn, with a quick-entry composer floating over the bottom. User
 * actions leave the screen only through the id-based callbacks. Completing from an active card
 * first goes through a confirmation dialog, whose pending id is kept in local saveable state.
 * ReminderSection shows either a placeholder or its content, based on the count it is given.
 */
package com.torrozo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.AlarmOff
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material.icons.outlined.Snooze
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.torrozo.app.R
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.reminder.isAlertingAt
import com.torrozo.app.reminder.isPastUnresolvedAt
import com.torrozo.app.ui.TorroZoUiState
import com.torrozo.app.ui.components.LumeBackground
import com.torrozo.app.ui.components.LumeBackgroundVariant
import com.torrozo.app.ui.components.CompactActionButton
import com.torrozo.app.ui.components.CountedSectionHeader
import com.torrozo.app.ui.components.EmptyState
import com.torrozo.app.ui.components.IconCircle
import com.torrozo.app.ui.components.ImportanceBadge
import com.torrozo.app.ui.components.PageHeader
import com.torrozo.app.ui.components.ThinDivider
import com.torrozo.app.ui.components.ReminderTimeSummary
import com.torrozo.app.ui.components.categoryColor
import com.torrozo.app.ui.components.categoryIcon
import com.torrozo.app.ui.theme.lumeDanger
import com.torrozo.app.ui.theme.lumeSuccess
import com.torrozo.app.ui.theme.lumeWarning
import com.torrozo.app.ui.util.formatHeaderDate
import com.torrozo.app.ui.util.formatReminderDay
import com.torrozo.app.ui.util.formatTime

import java.time.ZoneId

@Composable
fun TodayScreen(
    state: TorroZoUiState,
    temporarilyHiddenReminderId: String? = null,
    onQuickEntry: (String) -> Unit,
    onOpenReminder: (String) -> Unit,
    onComplete: (String) -> Unit,
    onSnooze: (String) -> Unit,
    onStop: (String) -> Unit,
    onToggleImportance: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Composer text, held here rather than in QuickComposer. rememberSaveable keeps a typed draft
    // across configuration changes such as rotation.
    var quickEntry by rememberSaveable { mutableStateOf("") }
    // Id of the reminder whose completion is awaiting confirmation in the dialog.
    var completingReminderId by rememberSaveable { mutableStateOf<String?>(null) }
    // Read on every recomposition. Every "today" test below converts an instant to a local date in
    // this zone, so one trigger instant can fall on different days on devices set to different
    // zones.
    val zone = ZoneId.systemDefault()
    val today = state.now.atZone(zone).toLocalDate()
    // Reminder.id is a non-null String, so a null hidden id matches nothing and every reminder
    // stays visible. The hidden reminder is left out of all four lists, but the dialog lookup
    // further down still searches the full list.
    val visibleReminders = state.reminders.filterNot { it.id == temporarilyHiddenReminderId }
    // Unlike the other lists, this one has no same-day check. Anything isAlertingAt reports as
    // alerting at state.now is shown, whatever its date, ordered by earliest trigger first.
    val active = visibleReminders
        .filter { it.isAlertingAt(state.settings, state.now) }
        .sortedBy { it.triggerTime }
    // Trigger must be strictly after now and on today's local date. With now at 14:00, a trigger
    // at exactly 14:00 is excluded, one at 23:59 today is included, and one at 00:30 tomorrow is
    // excluded.
    val timeline = visibleReminders
        .filter {
            it.isScheduled &&
                it.triggerTime.isAfter(state.now) &&
                it.triggerTime.atZone(zone).toLocalDate() == today
        }
        .sortedBy { it.triggerTime }
    // A reminder from today qualifies if its stored status is OVERDUE or if isPastUnresolvedAt
    // judges it past and unresolved at now. Nothing here removes reminders that are already in the
    // active list.
    val overdue = visibleReminders
        .filter {
            it.triggerTime.atZone(zone).toLocalDate() == today &&
                (it.status == ReminderStatus.OVERDUE || it.isPastUnresolvedAt(state.settings, state.now))
        }
        .sortedBy { it.triggerTime }
    // Only completed reminders whose trigger is today and not after now are listed, so one
    // completed early but scheduled for later today does not appear. They are sorted newest first
    // by completion time, falling back to trigger time when completedAt is null.
    val completed = visibleReminders
        .filter {
            it.status == ReminderStatus.COMPLETED &&
                !it.triggerTime.isAfter(state.now) &&
                it.triggerTime.atZone(zone).toLocalDate() == today
        }
        .sortedByDescending { it.completedAt ?: it.triggerTime }
    // The lookup uses the unfiltered list, so the dialog still opens for a reminder that is
    // currently hidden. If the saved id no longer matches any reminder, the result is null and no
    // dialog shows, while the id itself stays saved.
    val completingReminder = completingReminderId
        ?.let { id -> state.reminders.firstOrNull { it.id == id } }

    LumeBackground(modifier = modifier, variant = LumeBackgroundVariant.LAVENDER) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .imePadding(),
        ) {
            // The 92dp bottom padding lets the last section scroll clear of the composer, which
            // overlays the list's lower edge inside the same Box.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = 20.dp,
                    top = 18.dp,
                    end = 20.dp,
                    bottom = 92.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                item {
                    PageHeader(
                        title = stringResource(R.string.today_heading),
                        subtitle = formatHeaderDate(state.now),
                    )
                }
                // The active and timeline sections are always emitted and show their empty state
                // at count zero. The overdue and completed sections below are emitted only when
                // non-empty, so their empty texts never reach the screen from here.
                item {
                    ReminderSection(
                        title = stringResource(R.string.section_active),
                        count = active.size,
                        color = lumeDanger,
                        emptyText = stringResource(R.string.no_active_alerts),
                        emptyIcon = Icons.Outlined.AlarmOff,
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            // For each alerting reminder, complete only records its id to open the
                            // confirmation dialog. Snooze, stop, open and importance call the
                            // outer callbacks directly.
                            active.forEach { reminder ->
                                ActiveReminderCard(
                                    reminder = reminder,
                                    onOpen = { onOpenReminder(reminder.id) },
                                    onComplete = { completingReminderId = reminder.id },
                                    onSnooze = { onSnooze(reminder.id) },
                                    onStop = { onStop(reminder.id) },
                                    onToggleImportance = { onToggleImportance(reminder.id) },
                                )
                            }
                        }
                    }
                }
                item {
                    ReminderSection(
                        title = stringResource(R.string.section_timeline),
                        count = timeline.size,
                        color = MaterialTheme.colorScheme.primary,
                        emptyText = stringResource(R.string.no_upcoming),
                        emptyIcon = Icons.Outlined.CalendarMonth,
                    ) {
                        TimelineCard(
                            reminders = timeline,
                            onOpenReminder = onOpenReminder,
                            onToggleImportance = onToggleImportance,
                        )
                    }
                }
                if (overdue.isNotEmpty()) {
                    item {
                        ReminderSection(
                            title = stringResource(R.string.section_overdue),
                            count = overdue.size,
                            color = lumeWarning,
                            emptyText = stringResource(R.string.no_overdue),
                            emptyIcon = Icons.Outlined.Schedule,
                        ) {
                            OverdueCard(
                                reminders = overdue,
                                onOpenReminder = onOpenReminder,
                                onToggleImportance = onToggleImportance,
                            )
                        }
                    }
                }
                if (completed.isNotEmpty()) {
                    item {
                        ReminderSection(
                            title = stringResource(R.string.section_completed),
                            count = completed.size,
                            color = lumeSuccess,
                            emptyText = stringResource(R.string.no_completed_today),
                            emptyIcon = Icons.Outlined.CheckCircle,
                        ) {
                            CompletedCard(
                                reminders = completed,
                                onOpenReminder = onOpenReminder,
                            )
                        }
                    }
                }
            }

            // It is aligned to the bottom of the Box whose imePadding lifts it above the keyboard.
            // On submit, the trimmed text is forwarded even when blank, and the field is cleared
            // only if it held non-blank text. Whitespace-only input therefore sends an empty
            // string and stays in the field.
            QuickComposer(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                value = quickEntry,
                onValueChange = { quickEntry = it },
                onSubmit = {
                    onQuickEntry(quickEntry.trim())
                    if (quickEntry.isNotBlank()) quickEntry = ""
                },
            )
        }
    }

    // The dialog is shown while a pending reminder resolves. Confirm calls onComplete and then
    // clears the id. Cancel and outside dismissal only clear it, so no completion happens. Because
    // the id is saveable, the dialog reappears after rotation.
    completingReminder?.let { reminder ->
        AlertDialog(
            onDismissRequest = { completingReminderId = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        onComplete(reminder.id)
                        completingReminderId = null
                    },
                ) {
                    Text(stringResource(R.string.action_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { completingReminderId = null }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
            title = {
                Text(stringResource(R.string.complete_confirm_title))
            },
            text = {
                Text(reminder.title)
            },
        )
    }
}

/**
 * The empty/content switch relies entirely on count, so callers must pass the size of the same
 * list the content renders. Content is never composed when count is zero.
 */
@Composable
private fun ReminderSection(
    title: String,
    count: Int,
    color: Color,
    emptyText: String,
    emptyIcon: ImageVector,
    content: @Composable () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        CountedSectionHeader(title = title, count = count, color = color)
        if (count == 0) {
            EmptyState(text = emptyText, icon = emptyIcon)
        } else {
            content()
        }
    }
}

/**
 * Tinted card for a reminder that is alerting now. Tapping the upper row opens the reminder and
 * the badge toggles importance, while the lower row holds the action buttons and a counter of
 * reminders sent.
 */
@Composable
private fun ActiveReminderCard(
    reminder: Reminder,
    onOpen: () -> Unit,
    onComplete: () -> Unit,
    onSnooze: () -> Unit,
    onStop: () -> Unit,
    onToggleImportance: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(lumeDanger.copy(alpha = 0.12f))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onOpen),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // IconCircle is called without a size here, unlike the 30dp list rows, so active cards
            // get the component's default size and the category's own color.
            IconCircle(icon = categoryIcon(reminder.category), color = categoryColor(reminder.category))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(
                    text = reminder.title,
                    style = MaterialTheme.typography.titleLarge,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                ReminderTimeSummary(reminder = reminder)
                // Location is shown only when it is non-null and not blank. An empty or
                // whitespace-only location adds no line.
                reminder.location?.takeIf { it.isNotBlank() }?.let { location ->
                    Text(
                        text = location,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            ImportanceBadge(
                importance = reminder.importance,
                onClick = onToggleImportance,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CompactActionButton(
                text = stringResource(R.string.action_complete),
                icon = Icons.Outlined.Check,
                color = lumeSuccess,
                onClick = onComplete,
            )
            // Snooze is offered only to reminders in TRIGGERED status. Other alerting reminders
            // get just complete and stop.
            if (reminder.status == ReminderStatus.TRIGGERED) {
                CompactActionButton(
                    text = stringResource(R.string.action_snooze_short),
                    icon = Icons.Outlined.Snooze,
                    color = lumeWarning,
                    onClick = onSnooze,
                )
            }
            CompactActionButton(
                text = stringResource(R.string.action_stop_short),
                icon = Icons.Outlined.Stop,
                color = lumeDanger,
                onClick = onStop,
            )
            // The weighted spacer takes the leftover width, pushing the counter pill to the row's
            // right end whether two or three buttons are present.
            Spacer(modifier = Modifier.weight(1f))
            // nagCount is clamped to at least 1 before formatting: a count of 0 shows as 1 and a
            // count of 3 shows as 3.
            Text(
                text = stringResource(R.string.reminders_sent_format, reminder.nagCount.coerceAtLeast(1)),
                style = MaterialTheme.typography.labelSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier
                    .background(lumeDanger, CircleShape)
                    .padding(horizontal = 9.dp, vertical = 5.dp),
            )
        }
    }
}

/**
 * Lists upcoming reminders in one gradient card. Dividers go only between rows: with three
 * reminders, indices 0 and 1 get one, and lastIndex 2 does not.
 */
@Composable
private fun TimelineCard(
    reminders: List<Reminder>,
    onOpenReminder: (String) -> Unit,
    onToggleImportance: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.72f),
                        MaterialTheme.colorScheme.surface,
                    ),
                ),
            ),
    ) {
        reminders.forEachIndexed { index, reminder ->
            ReminderListRow(
                reminder = reminder,
                onOpen = { onOpenReminder(reminder.id) },
                onToggleImportance = { onToggleImportance(reminder.id) },
            )
            if (index != reminders.lastIndex) {
                ThinDivider(color = MaterialTheme.colorScheme.primary.copy(alpha = 0.16f))
            }
        }
    }
}

/**
 * Same row-and-divider layout as the timeline card, on a warning-tinted gradient. It passes
 * lumeWarning as iconColor, so every overdue row shows the warning color instead of its category
 * color.
 */
@Composable
private fun OverdueCard(
    reminders: List<Reminder>,
    onOpenReminder: (String) -> Unit,
    onToggleImportance: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        lumeWarning.copy(alpha = 0.16f),
                        MaterialTheme.colorScheme.surface,
                    ),
                ),
            ),
    ) {
        reminders.forEachIndexed { index, reminder ->
            ReminderListRow(
                reminder = reminder,
                onOpen = { onOpenReminder(reminder.id) },
                onToggleImportance = { onToggleImportance(reminder.id) },
                iconColor = lumeWarning,
            )
            if (index != reminders.lastIndex) {
                ThinDivider(color = lumeWarning.copy(alpha = 0.18f))
            }
        }
    }
}

/**
 * Shared by the timeline and overdue cards and visible module-wide because it is internal. The
 * default iconColor is computed from the reminder parameter declared before it, so callers may
 * omit it to get the category color.
 */
@Composable
internal fun ReminderListRow(
    reminder: Reminder,
    onOpen: () -> Unit,
    onToggleImportance: () -> Unit,
    iconColor: Color = categoryColor(reminder.category),
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A fixed 30dp icon keeps list rows more compact than the active card's header.
        IconCircle(icon = categoryIcon(reminder.category), color = iconColor, size = 30.dp)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Limited to one ellipsized line, where the active card allows two, so long titles
            // keep row heights equal.
            Text(
                text = reminder.title,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            ReminderTimeSummary(reminder = reminder)
        }
        ImportanceBadge(importance = reminder.importance, onClick = onToggleImportance)
    }
}

/**
 * Lists completed reminders on a success-tinted card. Each row opens its reminder, shows a fixed
 * check icon instead of a category icon, and gives its importance badge no click handler, unlike
 * the other lists.
 */
@Composable
private fun CompletedCard(
    reminders: List<Reminder>,
    onOpenReminder: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(lumeSuccess.copy(alpha = 0.13f)),
    ) {
        reminders.forEachIndexed { index, reminder ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpenReminder(reminder.id) }
                    .padding(horizontal = 12.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                IconCircle(icon = Icons.Outlined.CheckCircle, color = lumeSuccess, size = 30.dp)
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = reminder.title,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                    )
                    // Same completedAt-or-triggerTime key used to sort the list, so the displayed
                    // day and time match the row order.
                    val completed = reminder.completedAt ?: reminder.triggerTime
                    Text(
                        text = stringResource(
                            R.string.completed_time_format,
                            formatReminderDay(completed),
                            formatTime(completed),
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // With no onClick passed, importance is shown here but not toggled from this list.
                ImportanceBadge(importance = reminder.importance)
            }
            if (index != reminders.lastIndex) {
                ThinDivider()
            }
        }
    }
}

/**
 * Stateless composer: the caller owns the text and decides what submitting does. The keyboard's
 * Send action and the round button both call the same onSubmit, so the two submit paths behave
 * identically.
 */
@Composable
private fun QuickComposer(
    value: String,
    onValueChange: (String) -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The field grows from one to three lines and then scrolls. The row aligns children to the
        // bottom, so the send button stays level with the field's lower edge as it grows.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            placeholder = {
                Text(stringResource(R.string.quick_entry_hint), maxLines = 1, overflow = TextOverflow.Ellipsis)
            },
            shape = RoundedCornerShape(28.dp),
            maxLines = 3,
            minLines = 1,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(
                onSend = { onSubmit() },
            ),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = MaterialTheme.colorScheme.surface,
                unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                disabledContainerColor = MaterialTheme.colorScheme.surface,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
        )
        // Passing onClick makes this Surface a clickable circular button that uses the primary
        // color, with white icon content.
        Surface(
            onClick = onSubmit,
            modifier = Modifier.size(52.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.primary,
            contentColor = Color.White,
        ) {
            Box(contentAlignment = Alignment.Center) {
                // The button has no visible label, so this content description is what
                // accessibility services announce for it.
                Icon(Icons.AutoMirrored.Outlined.Send, contentDescription = stringResource(R.string.quick_entry_action))
            }
        }
    }
}
