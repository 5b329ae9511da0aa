/*
 * Composable helpers that turn instants, dates and reminder enum values into display strings for
 * the UI. The locale is read from the current Configuration, so the text follows the device
 * language and updates when it changes. Instant-based formatters first convert to a zone, the
 * system default unless one is passed. Relative day labels compare against a supplied or current
 * "today". Enum labels map each value to a string resource.
 */
package com.torrozo.app.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource

import com.torrozo.app.R
import com.torrozo.app.core.model.ReminderCategory
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.core.model.RepeatRule

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.TemporalAdjusters
import java.util.Locale

/**
 * Takes the first, highest-priority entry of the configuration's locale list. It only reads a
 * composition local, which is why the read-only annotation fits.
 */
@Composable
@ReadOnlyComposable
private fun currentLocale(): Locale = LocalConfiguration.current.locales[0]

/**
 * The fixed "HH:mm" pattern gives a 24-hour clock in every locale; for example, 3:05 pm renders as
 * 15:05.
 */
@Composable
@ReadOnlyComposable
fun formatTime(instant: Instant, zoneId: ZoneId = ZoneId.systemDefault()): String =
    DateTimeFormatter.ofPattern("HH:mm", currentLocale()).format(instant.atZone(zoneId))

@Composable
@ReadOnlyComposable
fun formatDate(instant: Instant, zoneId: ZoneId = ZoneId.systemDefault()): String =
    DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        .withLocale(currentLocale())
        .format(instant.atZone(zoneId))

/**
 * Date and time are formatted in the same zone, so both halves describe the same wall-clock
 * moment, joined by a middle dot.
 */
@Composable
@ReadOnlyComposable
fun formatDateTime(instant: Instant, zoneId: ZoneId = ZoneId.systemDefault()): String =
    "${formatDate(instant, zoneId)} · ${formatTime(instant, zoneId)}"

@Composable
@ReadOnlyComposable
fun formatHeaderDate(instant: Instant, zoneId: ZoneId = ZoneId.systemDefault()): String {
    val locale = currentLocale()
    // English: "April 22, Wednesday"; other locales: "M月d日 EEEE"
    val pattern = if (locale.language == "en") "MMMM d, EEEE" else "M月d日 EEEE"
    return DateTimeFormatter.ofPattern(pattern, locale).format(instant.atZone(zoneId))
}

@Composable
@ReadOnlyComposable
fun formatFullDate(date: LocalDate): String =
    DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        .withLocale(currentLocale())
        .format(date)

@Composable
@ReadOnlyComposable
fun formatMonthTitle(month: YearMonth): String {
    val locale = currentLocale()
    // English: "April 2026"; other locales: "2026年4月"
    val pattern = if (locale.language == "en") "MMMM yyyy" else "yyyy年M月"
    return DateTimeFormatter.ofPattern(pattern, locale).format(month)
}


@Composable
@ReadOnlyComposable
fun formatReminderDay(
    instant: Instant,
    zoneId: ZoneId = ZoneId.systemDefault(),
    today: LocalDate = LocalDate.now(zoneId),
): String {
    // The calendar day depends on the zone. For example, 23:30 UTC becomes the next day in a UTC+9
    // zone. The default today is computed in the same zone, so the comparison stays consistent.
    val d = instant.atZone(zoneId).toLocalDate()
    // Exact day equality picks today, tomorrow or yesterday. Any other day, past or future, gets a
    // weekday plus month and day.
    return when (d) {
        today -> stringResource(R.string.date_today)
        today.plusDays(1) -> stringResource(R.string.date_tomorrow)
        today.minusDays(1) -> stringResource(R.string.date_yesterday)
        else -> {
            val locale = currentLocale()
            val pattern = if (locale.language == "en") "EEEE, MMMM d" else "M月d日 EEEE"
            DateTimeFormatter.ofPattern(pattern, locale).format(d)
        }
    }
}

/**
 * Unlike formatScheduleDay, this requires the caller to pass today, so section titles in one list
 * share a single reference day.
 */
@Composable
@ReadOnlyComposable
fun dateSectionTitle(date: LocalDate, today: LocalDate): String =
    formatScheduleDay(date, today)

/** Relative day label: today, tomorrow, the day after, a weekday of next week, or the short weekday name. */
@Composable
@ReadOnlyComposable
fun formatScheduleDay(date: LocalDate, today: LocalDate = LocalDate.now()): String {
    // Order matters here. If today is Saturday, today plus two is the coming Monday, but it is
    // labelled "day after tomorrow" before the next-week check is reached.
    return when {
        date == today -> stringResource(R.string.date_today)
        date == today.plusDays(1) -> stringResource(R.string.date_tomorrow)
        date == today.plusDays(2) -> stringResource(R.string.date_day_after_tomorrow)
        else -> {
            // TemporalAdjusters.next is strictly after today, so on a Monday nextMonday is seven
            // days ahead. On a Friday it is three days ahead, weekEnd is nine days ahead, and a
            // date five days out gets "next Wednesday".
            val nextMonday = today.with(TemporalAdjusters.next(DayOfWeek.MONDAY))
            val weekEnd = nextMonday.plusDays(6)
            when {
                !date.isBefore(nextMonday) && !date.isAfter(weekEnd) -> stringResource(when (date.dayOfWeek) {
                    DayOfWeek.MONDAY -> R.string.date_next_monday
                    DayOfWeek.TUESDAY -> R.string.date_next_tuesday
                    DayOfWeek.WEDNESDAY -> R.string.date_next_wednesday
                    DayOfWeek.THURSDAY -> R.string.date_next_thursday
                    DayOfWeek.FRIDAY -> R.string.date_next_friday
                    DayOfWeek.SATURDAY -> R.string.date_next_saturday
                    DayOfWeek.SUNDAY -> R.string.date_next_sunday
                })
                else -> DateTimeFormatter.ofPattern("EEE", currentLocale()).format(date)
            }
        }
    }
}

/**
 * The when has no else branch, so any new status value must be mapped here before this compiles.
 * The same holds for categoryLabel and repeatLabel below.
 */
@Composable
@ReadOnlyComposable
fun statusLabel(status: ReminderStatus): String = stringResource(when (status) {
    ReminderStatus.PENDING -> R.string.status_pending
    ReminderStatus.READY -> R.string.status_ready
    ReminderStatus.TRIGGERED -> R.string.status_triggered
    ReminderStatus.OVERDUE -> R.string.status_overdue
    ReminderStatus.ACKNOWLEDGED -> R.string.status_acknowledged
    ReminderStatus.COMPLETED -> R.string.status_completed
    ReminderStatus.CANCELLED -> R.string.status_cancelled
})

@Composable
@ReadOnlyComposable
fun categoryLabel(category: ReminderCategory): String = stringResource(when (category) {
    ReminderCategory.MEETING -> R.string.category_meeting
    ReminderCategory.WORK -> R.string.category_work
    ReminderCategory.BUSINESS_TRIP -> R.string.category_business_trip
    ReminderCategory.TRAVEL -> R.string.category_travel
    ReminderCategory.APPOINTMENT -> R.string.category_appointment
    ReminderCategory.FINANCE -> R.string.category_finance
    ReminderCategory.HEALTH -> R.string.category_health
    ReminderCategory.LEARNING -> R.string.category_learning
    ReminderCategory.SHOPPING -> R.string.category_shopping
    ReminderCategory.HOUSEHOLD -> R.string.category_household
    ReminderCategory.PERSONAL -> R.string.category_personal
    ReminderCategory.OTHER -> R.string.category_other
})

@Composable
@ReadOnlyComposable
fun repeatLabel(rule: RepeatRule): String = stringResource(when (rule) {
    RepeatRule.NONE -> R.string.repeat_none
    RepeatRule.DAILY -> R.string.repeat_daily
    RepeatRule.WEEKLY -> R.string.repeat_weekly
    RepeatRule.MONTHLY -> R.string.repeat_monthly
    RepeatRule.WEEKDAYS -> R.string.repeat_weekdays
    RepeatRule.SMART_SKIP_HOLIDAYS -> R.string.repeat_smart_skip_holidays
    RepeatRule.WEEKENDS -> R.string.repeat_weekends
    RepeatRule.BIWEEKLY -> R.string.repeat_biweekly
    RepeatRule.YEARLY -> R.string.repeat_yearly
})
