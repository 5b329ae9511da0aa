/*
 * Builds the Records screen from TorroZoUiState. A segmented toggle switches between a searchable
 * history list grouped by day and an insights view over a chosen date range. Mode, query, range
 * and the custom dates live in rememberSaveable state, while today is derived again from state.now
 * in the device zone on every recomposition. The pure helpers historyByDay, insightDates and
 * recordsInsights turn the reminder list into day groups and counts, and the card composables only
 * render those results. Both custom dates are edited through one LumeDatePickerDialog, whose
 * target is chosen by the nullable pickingStart flag.
 */
package com.torrozo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Insights
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrozo.app.R
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderCategory
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.ui.TorroZoUiState
import com.torrozo.app.ui.components.EmptyState
import com.torrozo.app.ui.components.IconCircle
import com.torrozo.app.ui.components.LumeBackground
import com.torrozo.app.ui.components.SearchField
import com.torrozo.app.ui.components.LumeCard
import com.torrozo.app.ui.components.LumeDatePickerDialog
import com.torrozo.app.ui.components.PageHeader
import com.torrozo.app.ui.components.SectionHeader
import com.torrozo.app.ui.components.ThinDivider
import com.torrozo.app.ui.components.categoryColor
import com.torrozo.app.ui.components.categoryIcon
import com.torrozo.app.ui.theme.lumeBlue
import com.torrozo.app.ui.theme.lumeDanger
import com.torrozo.app.ui.theme.lumeSuccess
import com.torrozo.app.ui.theme.lumeWarning
import com.torrozo.app.ui.util.categoryLabel
import com.torrozo.app.ui.util.formatFullDate
import com.torrozo.app.ui.util.formatReminderDay
import com.torrozo.app.ui.util.formatTime
import com.torrozo.app.ui.util.statusLabel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Records: the history of finished and missed reminders by day, and insights over a range. A
 * history row opens the reminder through onOpenReminder, which the shell shows as archived.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecordsScreen(
    state: TorroZoUiState,
    onBack: () -> Unit,
    onOpenReminder: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Mode, query and range are kept separately, so switching modes keeps the search text and the
    // chosen range.
    var mode by rememberSaveable { mutableStateOf(RecordsMode.HISTORY) }
    var query by rememberSaveable { mutableStateOf("") }
    var range by rememberSaveable { mutableStateOf(InsightRange.LAST_SEVEN_DAYS) }
    // Custom dates start empty and fall back to the last seven days until picked.
    var customStart by rememberSaveable { mutableStateOf<LocalDate?>(null) }
    var customEnd by rememberSaveable { mutableStateOf<LocalDate?>(null) }
    // Which custom date the picker edits: true for the start, false for the end, null when closed.
    var pickingStart by rememberSaveable { mutableStateOf<Boolean?>(null) }
    // Day boundaries are taken in the device zone, like the Today screen.
    val zone = ZoneId.systemDefault()
    // Recomputed from state.now on every recomposition, so fixed ranges move forward with the
    // clock while the saved custom dates stay put.
    val today = state.now.atZone(zone).toLocalDate()
    // start and end feed the custom card, the picker's initial date and the CUSTOM range. With
    // nothing picked and today being day D, they give D-6 to D, which is seven days inclusive, the
    // same span as LAST_SEVEN_DAYS.
    val start = customStart ?: today.minusDays(6)
    val end = customEnd ?: today

    LumeBackground(modifier = modifier) {
        Column(Modifier.fillMaxSize()) {
            IconButton(onClick = onBack, modifier = Modifier.padding(start = 6.dp, top = 6.dp)) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = stringResource(R.string.action_back))
            }
            // The header, the toggle and either mode's content sit in one LazyColumn, so they all
            // scroll together.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                item { PageHeader(stringResource(R.string.records_heading), stringResource(R.string.records_subtitle)) }
                item {
                    SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                        RecordsMode.entries.forEachIndexed { index, entry ->
                            SegmentedButton(
                                selected = mode == entry,
                                onClick = { mode = entry },
                                shape = SegmentedButtonDefaults.itemShape(index, RecordsMode.entries.size),
                            ) {
                                // Any entry other than HISTORY gets the insights label, so this
                                // covers exactly two modes.
                                Text(stringResource(if (entry == RecordsMode.HISTORY) R.string.records_history else R.string.records_insights))
                            }
                        }
                    }
                }
                if (mode == RecordsMode.HISTORY) {
                    item { SearchField(query, { query = it }, stringResource(R.string.records_search_hint)) }
                    // Recomputed during composition, so each change to the query filters and
                    // regroups the whole reminder list.
                    val days = historyByDay(state.reminders, query, zone)
                    if (days.isEmpty()) {
                        // This also appears when history exists but the query matches none of it.
                        item { EmptyState(stringResource(R.string.records_empty), Icons.Outlined.History) }
                    }
                    // historyByDay yields one entry per day, so the day's ISO string is a unique
                    // key for each item.
                    items(days, key = { it.first.toString() }) { (day, reminders) ->
                        HistoryDay(day, reminders, today, zone, onOpenReminder)
                    }
                } else {
                    item {
                        RangeChips(range, onSelect = { range = it })
                    }
                    // The custom card is shown only for CUSTOM, but the picked dates stay saved
                    // when another range is chosen.
                    if (range == InsightRange.CUSTOM) {
                        item {
                            CustomRangeCard(
                                start = start,
                                end = end,
                                onPickStart = { pickingStart = true },
                                onPickEnd = { pickingStart = false },
                            )
                        }
                    }
                    // start and end are passed for every range, but insightDates reads them only
                    // for CUSTOM.
                    val insights = recordsInsights(state.reminders, insightDates(range, today, start, end), zone)
                    if (insights.isEmpty) {
                        item { EmptyState(stringResource(R.string.no_insights), Icons.Outlined.Insights) }
                    } else {
                        item { MetricsCard(insights) }
                        // DistributionCard calls maxOf, which throws on an empty list, so the card
                        // is composed only when there is at least one row.
                        if (insights.distribution.isNotEmpty()) item { DistributionCard(insights.distribution) }
                        item { InsightsCard(insights) }
                    }
                }
            }
        }
    }

    // The dialog is composed outside the LazyColumn, so it shows in either mode while pickingStart
    // is set. Confirm writes only the edited end and closes the dialog by clearing pickingStart. A
    // start picked after the end is kept as chosen, and insightDates swaps the two.
    pickingStart?.let { isStart ->
        LumeDatePickerDialog(
            initialDate = if (isStart) start else end,
            onConfirm = { date ->
                if (isStart) customStart = date else customEnd = date
                pickingStart = null
            },
            onDismiss = { pickingStart = null },
        )
    }
}

/**
 * The instant that places a reminder on a day and in a range: when it was completed for a
 * completed reminder (its trigger time if that is missing), its trigger time otherwise.
 */
private fun Reminder.recordTime(): Instant =
    if (status == ReminderStatus.COMPLETED) completedAt ?: triggerTime else triggerTime

/**
 * History items matching query (in title, raw text or location, ignoring case), grouped by day,
 * newest day first and newest first within a day.
 */
internal fun historyByDay(reminders: List<Reminder>, query: String, zone: ZoneId): List<Pair<LocalDate, List<Reminder>>> {
    // Trimming makes a whitespace-only query act like an empty one, so every history item is
    // shown.
    val needle = query.trim()
    // groupBy keeps the order in which days are first seen, so the sorted map is what sets the day
    // order. Within a day, sortedByDescending is stable, so items with equal recordTime keep their
    // input order. For example, a day with items at 09:00 and 18:00 lists 18:00 first.
    return reminders
        .filter { it.isHistoryItem }
        .filter { reminder ->
            needle.isEmpty() || listOfNotNull(reminder.title, reminder.rawText, reminder.location)
                .any { it.contains(needle, ignoreCase = true) }
        }
        .groupBy { it.recordTime().atZone(zone).toLocalDate() }
        .toSortedMap(LocalDateDescendingComparator())
        .map { (day, items) -> day to items.sortedByDescending { it.recordTime() } }
}

/**
 * The days a range covers, both ends included. Fixed ranges end today; CUSTOM uses start and end,
 * swapped when given in reverse.
 */
internal fun insightDates(range: InsightRange, today: LocalDate, start: LocalDate, end: LocalDate): ClosedRange<LocalDate> =
    when (range) {
        // Each fixed range includes today and counts back from it.
        InsightRange.TODAY -> today..today
        InsightRange.LAST_SEVEN_DAYS -> today.minusDays(6)..today
        // Adding one day after minusMonths avoids counting the same day of the month twice. With
        // today on day 15 of a month, the range runs from day 16 of the month before through
        // today.
        InsightRange.LAST_MONTH -> today.minusMonths(1).plusDays(1)..today
        InsightRange.LAST_THREE_MONTHS -> today.minusMonths(3).plusDays(1)..today
        // Starts on the first day of today's year.
        InsightRange.THIS_YEAR -> today.withDayOfYear(1)..today
        // Swapping lets a start picked after the end still give a valid ClosedRange instead of an
        // empty one.
        InsightRange.CUSTOM -> if (start <= end) start..end else end..start
    }

/**
 * Counts for one range. completionRate is completed out of completed, cancelled and overdue, as a
 * rounded percent (0 when none). Distribution and the three insight flags cover the reminders
 * whose recordTime falls in the range.
 */
internal data class RecordsInsights(
    val created: Int,
    val completed: Int,
    val cancelled: Int,
    val overdue: Int,
    val completionRate: Int,
    val distribution: List<CategoryDistribution>,
    val mostlyMorning: Boolean,
    val manyAtNight: Boolean,
    val meetingsOnTop: Boolean,
) {
    /**
     * Empty only when nothing was created in the range and no reminder's recordTime falls in it. A
     * range with only completions of reminders created earlier still counts as non-empty.
     */
    val isEmpty: Boolean get() = created == 0 && distribution.isEmpty()
}

/**
 * created counts createdAt in the range; completed, cancelled and overdue count reminders of that
 * status by recordTime. Morning: more than half trigger before noon. Night: at least a third
 * trigger at 20:00 or later. Meetings: MEETING has the most reminders (ties go to the category
 * listed first in ReminderCategory).
 */
internal fun recordsInsights(reminders: List<Reminder>, dates: ClosedRange<LocalDate>, zone: ZoneId): RecordsInsights {
    // Days are compared in the given zone, the same zone historyByDay uses, so both views put an
    // instant on the same day.
    fun Instant.inRange() = atZone(zone).toLocalDate() in dates
    val inRange = reminders.filter { it.recordTime().inRange() }
    // Counts only reminders whose recordTime falls in the range. created is the exception: it
    // counts all reminders by createdAt.
    fun count(status: ReminderStatus) = inRange.count { it.status == status }
    val completed = count(ReminderStatus.COMPLETED)
    val cancelled = count(ReminderStatus.CANCELLED)
    val overdue = count(ReminderStatus.OVERDUE)
    // Other statuses are left out of the denominator, so reminders still pending do not lower the
    // rate.
    val resolved = completed + cancelled + overdue
    // eachCount gives each present category a count of at least one. Sorting by count, then by
    // ordinal, makes the first entry the top category with a fixed tie-break.
    val distribution = inRange
        .groupingBy { it.category }
        .eachCount()
        .map { (category, count) -> CategoryDistribution(category, count) }
        .sortedWith(compareByDescending<CategoryDistribution> { it.count }.thenBy { it.category.ordinal })
    // Hours come from triggerTime even for completed reminders, whose range membership depends on
    // completedAt.
    val hours = inRange.map { it.triggerTime.atZone(zone).hour }
    // The flags use whole-number multiplication instead of division. Completion rate: 2 completed
    // of 3 resolved gives 200/3 = 66.7, which rounds to 67. Morning: 3 of 5 hours before noon
    // gives 6 > 5, which is true, while 2 of 4 gives 4 > 4, which is false. Night: 2 of 6 hours at
    // 20:00 or later gives 6 >= 6, which is true.
    return RecordsInsights(
        created = reminders.count { it.createdAt.inRange() },
        completed = completed,
        cancelled = cancelled,
        overdue = overdue,
        completionRate = if (resolved == 0) 0 else Math.round(completed * 100f / resolved),
        distribution = distribution,
        mostlyMorning = hours.isNotEmpty() && hours.count { it < 12 } * 2 > hours.size,
        manyAtNight = hours.isNotEmpty() && hours.count { it >= 20 } * 3 >= hours.size,
        meetingsOnTop = distribution.firstOrNull()?.category == ReminderCategory.MEETING,
    )
}

/**
 * Draws one day's section header and a card of rows, with a divider between rows but none after
 * the last.
 */
@Composable
private fun HistoryDay(
    day: LocalDate,
    reminders: List<Reminder>,
    today: LocalDate,
    zone: ZoneId,
    onOpenReminder: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Any instant of the day gives the same title, so the start of the day stands in for it.
        SectionHeader(formatReminderDay(day.atStartOfDay(zone).toInstant(), zone, today))
        LumeCard(padding = 0) {
            reminders.forEachIndexed { index, reminder ->
                HistoryRow(reminder, zone, onOpen = { onOpenReminder(reminder.id) })
                if (index != reminders.lastIndex) ThinDivider()
            }
        }
    }
}

/**
 * The whole row is clickable. The time shown is recordTime, the same instant that placed the row
 * under this day.
 */
@Composable
private fun HistoryRow(reminder: Reminder, zone: ZoneId, onOpen: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconCircle(icon = categoryIcon(reminder.category), color = categoryColor(reminder.category), size = 36.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(reminder.title, style = MaterialTheme.typography.bodyLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                formatTime(reminder.recordTime(), zone),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        val color = statusColor(reminder.status)
        Text(
            statusLabel(reminder.status),
            modifier = Modifier
                .background(color.copy(alpha = 0.12f), CircleShape)
                .padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
            color = color,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Statuses other than the three history outcomes fall through to blue.
 */
private fun statusColor(status: ReminderStatus): Color = when (status) {
    ReminderStatus.COMPLETED -> lumeSuccess
    ReminderStatus.OVERDUE -> lumeWarning
    ReminderStatus.CANCELLED -> lumeDanger
    else -> lumeBlue
}

/** All ranges wrap onto as many lines as they need, so none is hidden. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RangeChips(selected: InsightRange, onSelect: (InsightRange) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        InsightRange.entries.forEach { range ->
            FilterChip(
                selected = range == selected,
                onClick = { onSelect(range) },
                label = { Text(stringResource(rangeLabel(range))) },
            )
        }
    }
}

/**
 * The when is exhaustive, so a new InsightRange will not compile until it gets a label here and a
 * case in insightDates.
 */
private fun rangeLabel(range: InsightRange): Int = when (range) {
    InsightRange.TODAY -> R.string.range_today
    InsightRange.LAST_SEVEN_DAYS -> R.string.range_seven_days
    InsightRange.LAST_MONTH -> R.string.range_month
    InsightRange.LAST_THREE_MONTHS -> R.string.range_three_months
    InsightRange.THIS_YEAR -> R.string.range_year
    InsightRange.CUSTOM -> R.string.range_custom
}

/**
 * Shows the dates in effect, fallbacks included, so both rows have a date before anything is
 * picked. Dates picked in reverse are shown as picked, while insightDates swaps them.
 */
@Composable
private fun CustomRangeCard(start: LocalDate, end: LocalDate, onPickStart: () -> Unit, onPickEnd: () -> Unit) {
    LumeCard(padding = 0) {
        DateRow(stringResource(R.string.start_date), start, onPickStart)
        ThinDivider()
        DateRow(stringResource(R.string.end_date), end, onPickEnd)
    }
}

@Composable
private fun DateRow(label: String, date: LocalDate, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconCircle(icon = Icons.Outlined.CalendarMonth, color = lumeBlue, size = 32.dp)
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Text(formatFullDate(date), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Shows four counts in two rows of equal-weight cells, with the completion rate below the divider.
 */
@Composable
private fun MetricsCard(insights: RecordsInsights) {
    LumeCard {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Metric(R.string.metric_created, stringResource(R.string.times_format, insights.created), lumeBlue, Modifier.weight(1f))
                Metric(R.string.metric_completed, stringResource(R.string.times_format, insights.completed), lumeSuccess, Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Metric(R.string.metric_cancelled, stringResource(R.string.times_format, insights.cancelled), lumeDanger, Modifier.weight(1f))
                Metric(R.string.metric_overdue, stringResource(R.string.times_format, insights.overdue), lumeWarning, Modifier.weight(1f))
            }
            ThinDivider()
            Metric(R.string.metric_completion_rate, "${insights.completionRate}%", MaterialTheme.colorScheme.primary)
        }
    }
}

/** A label over its value; merged so both read as one item. */
@Composable
private fun Metric(label: Int, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier.semantics(mergeDescendants = true) {}, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(stringResource(label), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.titleLarge, color = color, fontWeight = FontWeight.Bold)
    }
}

/**
 * Every row's count is at least one, so max is at least one and the division below never divides
 * by zero. Counts of 4 and 1 give fractions of 1.0 and 0.25.
 */
@Composable
private fun DistributionCard(distribution: List<CategoryDistribution>) {
    val max = distribution.maxOf { it.count }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionHeader(stringResource(R.string.task_distribution))
        LumeCard {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                distribution.forEach { row ->
                    DistributionRow(row, fraction = row.count.toFloat() / max)
                }
            }
        }
    }
}

@Composable
private fun DistributionRow(row: CategoryDistribution, fraction: Float) {
    val color = categoryColor(row.category)
    Row(
        Modifier.fillMaxWidth().semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(categoryLabel(row.category), Modifier.width(72.dp), style = MaterialTheme.typography.bodyMedium, maxLines = 1)
        // The longest bar fills the track; the others are in proportion to it.
        Box(
            Modifier
                .weight(1f)
                .height(8.dp)
                .clip(CircleShape)
                .background(color.copy(alpha = 0.14f)),
        ) {
            // The filled bar takes the given fraction of the track's width.
            Box(Modifier.fillMaxWidth(fraction).height(8.dp).background(color, CircleShape))
        }
        Text(
            stringResource(R.string.times_format, row.count),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Insight lines follow a fixed order: morning, night, then meetings. Only the lines whose flag is
 * true are kept.
 */
@Composable
private fun InsightsCard(insights: RecordsInsights) {
    val lines = listOfNotNull(
        R.string.insight_morning.takeIf { insights.mostlyMorning },
        R.string.insight_night.takeIf { insights.manyAtNight },
        R.string.insight_meetings.takeIf { insights.meetingsOnTop },
    )
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionHeader(stringResource(R.string.your_insights))
        LumeCard {
            // With no lines, the card shows the no-insights text and the Column below stays empty.
            if (lines.isEmpty()) {
                Text(
                    stringResource(R.string.no_insights),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                lines.forEach { line ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        IconCircle(icon = Icons.Outlined.Insights, color = lumeBlue, size = 28.dp)
                        Text(stringResource(line), style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
