package com.torrozo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.torrozo.app.R
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.ui.TorroZoUiState
import com.torrozo.app.ui.components.CountedSectionHeader
import com.torrozo.app.ui.components.EmptyState
import com.torrozo.app.ui.components.LumeBackground
import com.torrozo.app.ui.components.SearchField
import com.torrozo.app.ui.components.LumeBackgroundVariant
import com.torrozo.app.ui.components.LumeCard
import com.torrozo.app.ui.components.PageHeader
import com.torrozo.app.ui.components.ThinDivider
import com.torrozo.app.ui.util.dateSectionTitle
import com.torrozo.app.ui.util.formatFullDate
import com.torrozo.app.ui.util.formatMonthTitle

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.TextStyle

/**
 * Schedule tab: open reminders from today on, grouped by day, with a month calendar to pick one
 * day, an importance filter and a search over title, raw text and location.
 */
@Composable
fun ScheduleScreen(
    state: TorroZoUiState,
    temporarilyHiddenReminderId: String? = null,
    onOpenReminder: (String) -> Unit,
    onToggleImportance: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    var query by rememberSaveable { mutableStateOf("") }
    var filter by rememberSaveable { mutableStateOf(ScheduleFilter.ALL) }
    // The shown month is kept as an offset from the current month, so it follows state.now when
    // the first real time replaces the EPOCH of the initial state.
    var monthOffset by rememberSaveable { mutableIntStateOf(0) }
    // Null shows every upcoming day; a date limits the list to that day.
    var selectedDay by rememberSaveable { mutableStateOf<LocalDate?>(null) }
    // Days are taken in the device zone, as on Today.
    val zone = ZoneId.systemDefault()
    val today = state.now.atZone(zone).toLocalDate()
    val shownMonth = YearMonth.from(today).plusMonths(monthOffset.toLong())
    val needle = query.trim()
    // Open reminders due from the start of today on, so today's overdue and alerting ones stay
    // listed until they are resolved.
    val matching = state.reminders
        .filter {
            it.id != temporarilyHiddenReminderId &&
                it.isOpen &&
                !it.triggerTime.atZone(zone).toLocalDate().isBefore(today)
        }
        .filter {
            when (filter) {
                ScheduleFilter.ALL -> true
                ScheduleFilter.IMPORTANT -> it.importance == ReminderImportance.IMPORTANT
                ScheduleFilter.NORMAL -> it.importance == ReminderImportance.NORMAL
            }
        }
        .filter { it.matches(needle) }
        .sortedBy { it.triggerTime }
    val byDay = matching.groupBy { it.triggerTime.atZone(zone).toLocalDate() }
    // A picked day shows its own heading even when it has nothing, so the empty text sits under it.
    val sections = selectedDay?.let { day -> mapOf(day to byDay[day].orEmpty()) } ?: byDay
    val emptyText = stringResource(
        when (filter) {
            ScheduleFilter.IMPORTANT -> R.string.no_important_reminders
            ScheduleFilter.NORMAL -> R.string.no_normal_reminders
            ScheduleFilter.ALL -> if (selectedDay == today) R.string.section_empty else R.string.schedule_empty
        },
    )

    LumeBackground(modifier = modifier, variant = LumeBackgroundVariant.LAVENDER) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .imePadding(),
            // The bottom padding lets the last row scroll clear of the shell's add button.
            contentPadding = PaddingValues(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 92.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            item {
                PageHeader(
                    title = stringResource(R.string.schedule_heading),
                    subtitle = stringResource(R.string.schedule_subtitle),
                )
            }
            item {
                SearchField(query, { query = it }, stringResource(R.string.search_placeholder))
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    ScheduleFilter.entries.forEach { entry ->
                        FilterChip(
                            selected = filter == entry,
                            onClick = { filter = entry },
                            label = {
                                Text(
                                    stringResource(
                                        when (entry) {
                                            ScheduleFilter.ALL -> R.string.filter_all
                                            ScheduleFilter.IMPORTANT -> R.string.filter_important
                                            ScheduleFilter.NORMAL -> R.string.filter_normal
                                        },
                                    ),
                                )
                            },
                        )
                    }
                }
            }
            item {
                MonthCalendar(
                    month = shownMonth,
                    today = today,
                    selectedDay = selectedDay,
                    markedDays = byDay.keys,
                    // Months before the current one hold no upcoming day.
                    canGoBack = monthOffset > 0,
                    onPreviousMonth = {
                        monthOffset -= 1
                        selectedDay = null
                    },
                    onNextMonth = {
                        monthOffset += 1
                        selectedDay = null
                    },
                    // Picking the selected day again shows every day once more.
                    onPickDay = { day -> selectedDay = if (day == selectedDay) null else day },
                )
            }
            if (sections.isEmpty()) {
                item {
                    EmptyState(text = emptyText, icon = Icons.Outlined.CalendarMonth)
                }
            }
            items(sections.entries.toList(), key = { it.key.toString() }) { (day, reminders) ->
                DaySection(
                    day = day,
                    today = today,
                    reminders = reminders,
                    emptyText = emptyText,
                    onOpenReminder = onOpenReminder,
                    onToggleImportance = onToggleImportance,
                )
            }
        }
    }
}

/**
 * Case-insensitive match of the trimmed query against title, raw text and location; a blank
 * query matches everything.
 */
private fun Reminder.matches(query: String): Boolean =
    query.isEmpty() ||
        listOfNotNull(title, rawText, location).any { it.contains(query, ignoreCase = true) }

/**
 * Month grid starting on Monday. Days before today can't be picked; marked days get a dot.
 */
@Composable
private fun MonthCalendar(
    month: YearMonth,
    today: LocalDate,
    selectedDay: LocalDate?,
    markedDays: Set<LocalDate>,
    canGoBack: Boolean,
    onPreviousMonth: () -> Unit,
    onNextMonth: () -> Unit,
    onPickDay: (LocalDate) -> Unit,
) {
    val locale = LocalConfiguration.current.locales[0]
    // Blank cells before the first day align it under its weekday column.
    val leading = month.atDay(1).dayOfWeek.value - 1
    val cells = List(leading) { null } + (1..month.lengthOfMonth()).map { month.atDay(it) }
    LumeCard(padding = 12) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onPreviousMonth, enabled = canGoBack) {
                Icon(Icons.Outlined.ChevronLeft, contentDescription = stringResource(R.string.previous_month))
            }
            Text(
                text = formatMonthTitle(month),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            IconButton(onClick = onNextMonth) {
                Icon(Icons.Outlined.ChevronRight, contentDescription = stringResource(R.string.next_month))
            }
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            DayOfWeek.entries.forEach { weekday ->
                Text(
                    text = weekday.getDisplayName(TextStyle.NARROW, locale),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        }
        cells.chunked(7).forEach { week ->
            Row(Modifier.fillMaxWidth()) {
                // The last week is padded so its cells keep the width of the full weeks.
                (week + List(7 - week.size) { null }).forEach { day ->
                    Box(Modifier.weight(1f).height(40.dp), contentAlignment = Alignment.Center) {
                        day?.let {
                            DayCell(
                                day = it,
                                isToday = it == today,
                                selected = it == selectedDay,
                                marked = it in markedDays,
                                enabled = !it.isBefore(today),
                                onClick = { onPickDay(it) },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun DayCell(
    day: LocalDate,
    isToday: Boolean,
    selected: Boolean,
    marked: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val primary = MaterialTheme.colorScheme.primary
    Column(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(if (selected) primary else Color.Transparent)
            .clickable(enabled = enabled, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = day.dayOfMonth.toString(),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (isToday || selected) FontWeight.Bold else FontWeight.Normal,
            color = when {
                selected -> Color.White
                isToday -> primary
                enabled -> MaterialTheme.colorScheme.onSurface
                else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
            },
        )
        // The dot keeps its space when unmarked, so every number sits at the same height.
        Box(
            Modifier
                .size(4.dp)
                .background(
                    when {
                        !marked -> Color.Transparent
                        selected -> Color.White
                        else -> primary
                    },
                    CircleShape,
                ),
        )
    }
}

/**
 * One day's heading with its count and full date, then its rows or the empty text.
 */
@Composable
private fun DaySection(
    day: LocalDate,
    today: LocalDate,
    reminders: List<Reminder>,
    emptyText: String,
    onOpenReminder: (String) -> Unit,
    onToggleImportance: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            CountedSectionHeader(
                title = dateSectionTitle(day, today),
                count = reminders.size,
                color = MaterialTheme.colorScheme.primary,
            )
            // Far days are titled by weekday alone, so the full date tells them apart.
            Text(
                text = formatFullDate(day),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (reminders.isEmpty()) {
            EmptyState(text = emptyText, icon = Icons.Outlined.CalendarMonth)
        } else {
            LumeCard(padding = 0) {
                reminders.forEachIndexed { index, reminder ->
                    ReminderListRow(
                        reminder = reminder,
                        onOpen = { onOpenReminder(reminder.id) },
                        onToggleImportance = { onToggleImportance(reminder.id) },
                    )
                    if (index != reminders.lastIndex) {
                        ThinDivider()
                    }
                }
            }
        }
    }
}
