/*
 * Turns one free-form reminder sentence, mostly Chinese with some English keywords, into a
 * ReminderParseResult with trigger, event and deadline times, category, importance, lead minutes,
 * location and title. parse gathers time candidates from four extractors, tags each with the text
 * about twelve characters around it, drops duplicates, and picks reminder, deadline and event
 * candidates by keywords in those windows. A lead rule such as "提前一小时" derives the trigger from
 * the event, and times already past today move to the next day. All dates come from the passed
 * referenceTime in its zone, and the object keeps no state besides compiled regexes.
 */
package com.torrozo.app.core.parser

import com.torrozo.app.core.model.ReminderCategory
import com.torrozo.app.core.model.ReminderImportance
import java.time.Duration
import java.time.LocalDate
import java.time.ZonedDateTime
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object ReminderParser {
    /**
     * referenceTime defaults to the current time; passing a fixed value makes results
     * reproducible, since every relative word such as "明天", "下周三" or a past clock time is resolved
     * against it.
     */
    fun parse(rawText: String, referenceTime: ZonedDateTime = ZonedDateTime.now()): ReminderParseResult {
        val text = rawText.trim()
        // Blank or whitespace-only input returns a placeholder one hour after referenceTime and
        // keeps the untrimmed rawText, while every other path stores the trimmed text.
        if (text.isEmpty()) {
            return ReminderParseResult(
                rawText = rawText,
                title = "新的提醒",
                triggerTime = referenceTime.plusHours(1),
                eventTime = null,
                deadlineTime = null,
                category = ReminderCategory.OTHER,
                importance = ReminderImportance.NORMAL,
                remindBeforeMinutes = 0,
                location = null
            )
        }

        // Candidates come back ordered by where they start, so each firstOrNull below picks the
        // earliest one in the sentence that passes its filter.
        val candidates = timeCandidates(text, referenceTime)
        val category = classifyCategory(text)
        // Plain substring checks; "急" alone already matches, so any word containing it marks the
        // reminder important.
        val importance = if (containsAny(text, "重要", "紧急", "急", "必须", "务必")) {
            ReminderImportance.IMPORTANT
        } else {
            ReminderImportance.NORMAL
        }
        val leadRule = leadRule(text)
        // Reminder and deadline status come from keywords anywhere in a candidate's window, so one
        // candidate can be both. Event falls back to the first candidate overall when every
        // candidate looks like a reminder. Worked: "明天下午3点开会，提前1小时提醒我" yields a single candidate
        // "3点" at tomorrow 15:00 whose window contains "提醒", so it is both reminderCandidate and
        // eventCandidate.
        val reminderCandidate = candidates.firstOrNull(TimeCandidate::isReminderContext)
        val deadlineCandidate = candidates.firstOrNull(TimeCandidate::isDeadlineContext)
        val eventCandidate = candidates.firstOrNull { !it.isReminderContext() } ?: candidates.firstOrNull()

        val event: ZonedDateTime?
        val trigger: ZonedDateTime
        var deadlineAt: ZonedDateTime? = null

        // A lead rule wins over every other branch. Continuing the example, event is tomorrow
        // 15:00, the one-hour rule gives trigger 14:00, and deadlineAt stays null because the
        // window has no deadline word.
        if (leadRule != null && eventCandidate != null) {
            event = normalizedFutureDate(eventCandidate.date, referenceTime)
            trigger = leadRule.triggerDate(event, referenceTime)
            if (eventCandidate.isDeadlineContext()) {
                deadlineAt = event
            }
        } else if (reminderCandidate != null) {
            trigger = normalizedFutureDate(reminderCandidate.date, referenceTime)
            val deadline = deadlineCandidate?.let { normalizedFutureDate(it.date, referenceTime) }
            deadlineAt = if (deadline == null || deadline == trigger) null else deadline
            event = if (deadlineCandidate == null && !reminderCandidate.isDeadlineContext()) trigger else null
        } else if (deadlineCandidate != null) {
            trigger = normalizedFutureDate(deadlineCandidate.date, referenceTime)
            event = null
            deadlineAt = trigger
        } else if (eventCandidate != null) {
            trigger = normalizedFutureDate(eventCandidate.date, referenceTime)
            event = null
        } else {
            trigger = referenceTime.plusHours(1)
            event = null
        }

        // Applied once to whichever trigger the branches chose. The event is passed so that a lead
        // time that has already passed can become one minute from now.
        val normalizedTrigger = normalizedTriggerDate(trigger, event, referenceTime)

        return ReminderParseResult(
            rawText = text,
            title = title(text, category),
            triggerTime = normalizedTrigger,
            eventTime = event,
            deadlineTime = deadlineAt,
            category = category,
            importance = importance,
            remindBeforeMinutes = if (leadRule != null && event != null) {
                // Measured from the normalised trigger, so it reports the lead actually left: an
                // event 30 minutes away with a one-hour rule gets a trigger one minute out and 29
                // here. Negative gaps clamp to 0.
                max(Duration.between(normalizedTrigger, event).toMinutes().toInt(), 0)
            } else {
                // Without an event, the configured offset is reported in whole minutes by integer
                // division, so a 30-second lead gives 0. With no lead rule it is 0.
                max((leadRule?.offsetSeconds ?: 0) / 60, 0)
            },
            location = location(text)
        )
    }

    /**
     * Public shortcut for callers that only need a title: it classifies the untrimmed text itself
     * and parses no times.
     */
    fun title(rawText: String): String {
        return title(rawText, classifyCategory(rawText))
    }

    /**
     * Extractor order does not set priority because results are re-sorted by start index. sortedBy
     * is stable, so on equal starts the earlier extractor's candidate is seen first.
     */
    private fun timeCandidates(text: String, referenceTime: ZonedDateTime): List<TimeCandidate> {
        val candidates = mutableListOf<TimeCandidate>()
        candidates += numericColonTimes(text, referenceTime)
        candidates += chineseClockTimes(text, referenceTime)
        candidates += periodTimes(text, referenceTime)
        candidates += dateOnlyTimes(text, referenceTime)

        return candidates
            .sortedBy { it.range.first }
            .fold(mutableListOf<TimeCandidate>()) { unique, candidate ->
                val sameMinute = unique.any {
                    // A candidate is dropped only when an already kept one is under a minute away
                    // and their text ranges overlap. "今晚" read as 18:00 by periodTimes and as
                    // 09:00 by relativeDayOnlyTimes therefore both survive.
                    abs(Duration.between(it.date, candidate.date).seconds) < 60 &&
                        it.range.intersects(candidate.range)
                }
                if (!sameMinute) unique += candidate
                unique
            }
    }

    /**
     * Hour and minute are range-checked before the period shift, so "下午3:30" passes as 3 and
     * becomes 15:30 through hourWithPeriod, while "25:00" is dropped.
     */
    private fun numericColonTimes(text: String, referenceTime: ZonedDateTime): List<TimeCandidate> {
        return Regex("(\\d{1,2}):(\\d{2})", RegexOption.IGNORE_CASE)
            .findAll(text)
            .mapNotNull { match ->
                val hour = match.groupValues[1].toIntOrNull() ?: return@mapNotNull null
                val minute = match.groupValues[2].toIntOrNull() ?: return@mapNotNull null
                if (hour !in 0..23 || minute !in 0..59) return@mapNotNull null
                val context = contextAround(match.range, text)
                candidate(hourWithPeriod(hour, context), minute, match, text, referenceTime)
            }
            .toList()
    }

    /**
     * The hour accepts Chinese numerals or digits, and the optional minute part is "半", a quarter
     * word, or a number with an optional "分". Worked: "下午两点半" gives hour 2 ("两" read as 二) and
     * minute 30, and "下午" in the window lifts it to 14:30.
     */
    private fun chineseClockTimes(text: String, referenceTime: ZonedDateTime): List<TimeCandidate> {
        return Regex("([零〇一二两兩三四五六七八九十\\d]{1,3})\\s*(?:点|點|时|時)(?:钟|鐘)?\\s*(半|一刻|三刻|[零〇一二两兩三四五六七八九十\\d]{1,3}\\s*分?)?", RegexOption.IGNORE_CASE)
            .findAll(text)
            .mapNotNull { match ->
                val hour = chineseNumber(match.groupValues[1]) ?: return@mapNotNull null
                // An unmatched optional group reads as an empty string, which maps to minute 0. An
                // unreadable minute number also falls back to 0 rather than dropping the match.
                val minutePart = (match.groupValues.getOrNull(2) ?: "").replace("分", "")
                val minute = when (minutePart) {
                    "半" -> 30
                    "一刻" -> 15
                    "三刻" -> 45
                    "" -> 0
                    else -> chineseNumber(minutePart) ?: 0
                }
                val context = contextAround(match.range, text)
                val resolvedHour = hourWithPeriod(hour, context)
                // Checked after the period shift; "二十五点" stays 25 through hourWithPeriod and is
                // rejected here.
                if (resolvedHour !in 0..23 || minute !in 0..59) return@mapNotNull null
                candidate(resolvedHour, minute, match, text, referenceTime)
            }
            .toList()
    }

    /**
     * A bare period word becomes a candidate only when no clock time follows it, because that
     * clock is extracted on its own. The sentence must also look like a reminder or carry a date.
     * The full-text date test lets one date anywhere admit every period word.
     */
    private fun periodTimes(text: String, referenceTime: ZonedDateTime): List<TimeCandidate> {
        return Regex("(早上|上午|中午|午前|下午|晚上|今晚|明早|明晚|傍晚|晚间|晚間)(?:之前|以前|前|左右)?")
            .findAll(text)
            .mapNotNull { match ->
                if (hasExplicitClockImmediatelyAfter(match.range, text)) return@mapNotNull null
                val period = match.groupValues[1]
                val context = contextAround(match.range, text)
                val reminderLike = containsAny(context, "之前", "以前", "截止", "前要", "前交", "提醒", "通知", "叫我", "喊我", "记得", "記得") ||
                    hasDateExpression(context, referenceTime) ||
                    hasDateExpression(text, referenceTime)
                if (!reminderLike) return@mapNotNull null
                candidate(defaultHour(period), 0, match, text, referenceTime)
            }
            .toList()
    }

    /**
     * Each date-only extractor puts its day at 09:00 and skips a date that is directly followed by
     * a clock or period word. That day is then picked up through baseDay by the clock or period
     * candidate.
     */
    private fun dateOnlyTimes(text: String, referenceTime: ZonedDateTime): List<TimeCandidate> {
        return explicitDateOnlyTimes(text, referenceTime) +
            relativeMonthDayOnlyTimes(text, referenceTime) +
            weekdayOnlyTimes(text, referenceTime) +
            relativeDayOnlyTimes(text, referenceTime)
    }

    private fun explicitDateOnlyTimes(text: String, referenceTime: ZonedDateTime): List<TimeCandidate> {
        return explicitDateRegex.findAll(text)
            .mapNotNull { match ->
                if (hasExplicitClockOrPeriodImmediatelyAfter(match.range, text)) return@mapNotNull null
                // Dates that fail the range checks or cannot exist produce no candidate.
                val date = explicitDate(match, referenceTime.toLocalDate()) ?: return@mapNotNull null
                TimeCandidate(
                    date = date.atTime(9, 0).atZone(referenceTime.zone),
                    range = match.range,
                    text = match.value,
                    context = contextAround(match.range, text)
                )
            }
            .toList()
    }

    private fun weekdayOnlyTimes(text: String, referenceTime: ZonedDateTime): List<TimeCandidate> {
        val today = referenceTime.toLocalDate()
        return weekdayMatches(text, today).mapNotNull { match ->
            if (hasExplicitClockOrPeriodImmediatelyAfter(match.range, text)) return@mapNotNull null
            TimeCandidate(
                date = referenceTime.toLocalDate()
                    .plusDays(match.offset.toLong())
                    .atTime(9, 0)
                    .atZone(referenceTime.zone),
                range = match.range,
                text = text.substring(match.range),
                context = contextAround(match.range, text)
            )
        }
    }

    private fun relativeMonthDayOnlyTimes(text: String, referenceTime: ZonedDateTime): List<TimeCandidate> {
        return relativeMonthDayRegex.findAll(text)
            .mapNotNull { match ->
                if (hasExplicitClockOrPeriodImmediatelyAfter(match.range, text)) return@mapNotNull null
                // A day missing from next month, such as 30 when next month is February, yields no
                // candidate.
                val date = relativeMonthDate(match, referenceTime.toLocalDate()) ?: return@mapNotNull null
                TimeCandidate(
                    date = date.atTime(9, 0).atZone(referenceTime.zone),
                    range = match.range,
                    text = match.value,
                    context = contextAround(match.range, text)
                )
            }
            .toList()
    }

    private fun relativeDayOnlyTimes(text: String, referenceTime: ZonedDateTime): List<TimeCandidate> {
        return Regex("(大后天|大後天|后天|後天|明天|今天|今晚|今早|今日)")
            .findAll(text)
            .mapNotNull { match ->
                if (hasExplicitClockOrPeriodImmediatelyAfter(match.range, text)) return@mapNotNull null
                val context = contextAround(match.range, text)
                // The matched word does not set the day by itself. baseDay first looks for a
                // next-month or explicit date in the window and then in the whole text, so
                // "5月3日…明天" in one sentence places this candidate on the explicit date.
                val date = baseDay(text = context, fallbackText = text, referenceTime = referenceTime)
                TimeCandidate(
                    date = date.atTime(9, 0).atZone(referenceTime.zone),
                    range = match.range,
                    text = match.value,
                    context = contextAround(match.range, text)
                )
            }
            .toList()
    }

    /**
     * Shared by the clock extractors. The day comes from baseDay over the match's window, with the
     * whole text as fallback, and the clock is set in referenceTime's zone.
     */
    private fun candidate(
        hour: Int,
        minute: Int,
        match: MatchResult,
        text: String,
        referenceTime: ZonedDateTime
    ): TimeCandidate {
        val context = contextAround(match.range, text)
        val date = baseDay(text = context, fallbackText = text, referenceTime = referenceTime)
        return TimeCandidate(
            date = date.atTime(hour, minute).atZone(referenceTime.zone),
            range = match.range,
            text = match.value,
            context = context
        )
    }

    /**
     * Looks at most 12 characters past the match and allows leading whitespace, so "下午 3点" still
     * counts as followed by a clock.
     */
    private fun hasExplicitClockImmediatelyAfter(range: IntRange, text: String): Boolean {
        val tail = tailAfter(range, text, maxLength = 12)
        return Regex("""^\s*(?:\d{1,2}:\d{2}|[零〇一二两兩三四五六七八九十\d]{1,3}\s*(?:点|點|时|時))""").containsMatchIn(tail)
    }

    /**
     * Uses a wider 16-character look-ahead that also allows a joining "的" or "在" and accepts
     * period words. As a result, "明天的下午" is left to the period extractor.
     */
    private fun hasExplicitClockOrPeriodImmediatelyAfter(range: IntRange, text: String): Boolean {
        val tail = tailAfter(range, text, maxLength = 16)
        return Regex("""^\s*(?:的|在)?\s*(?:\d{1,2}:\d{2}|[零〇一二两兩三四五六七八九十\d]{1,3}\s*(?:点|點|时|時)|早上|上午|中午|午前|下午|晚上|今晚|明早|明晚|傍晚|晚间|晚間)""").containsMatchIn(tail)
    }

    private fun tailAfter(range: IntRange, text: String, maxLength: Int): String {
        val start = range.last + 1
        // Returns an empty string when the match ends the text; otherwise the slice is cut short
        // at the text end.
        if (start >= text.length) return ""
        return text.substring(start, min(text.length, start + maxLength))
    }

    /**
     * Supplies the clock for bare period words, so "晚上" alone means 18:00 and "早上" means 06:00. It
     * also supplies preferredHour for day leads such as "提前一天晚上".
     */
    private fun defaultHour(period: String): Int {
        return when (period) {
            "早上", "上午", "明早" -> 6
            "中午", "午前" -> 12
            "下午" -> 15
            "今晚", "晚上", "明晚", "傍晚", "晚间", "晚間" -> 18
            else -> 9
        }
    }

    /**
     * Any of the four date forms counts. Its only use is deciding whether a bare period word
     * deserves a candidate.
     */
    private fun hasDateExpression(text: String, referenceTime: ZonedDateTime): Boolean {
        val today = referenceTime.toLocalDate()
        return explicitDate(text, today) != null ||
            relativeMonthDate(text, today) != null ||
            weekdayOffset(text, today) != null ||
            containsAny(text, "大后天", "大後天", "后天", "後天", "明天", "今天", "今晚", "今早", "今日")
    }

    /**
     * Resolution order is: next-month day, then explicit date, each trying the window before the
     * whole text; then a weekday in the window, then in the whole text; then relative day words in
     * the window, then globalDayOffset over the whole text, defaulting to today.
     */
    private fun baseDay(text: String, fallbackText: String, referenceTime: ZonedDateTime): LocalDate {
        val today = referenceTime.toLocalDate()
        val datedDay = relativeMonthDate(text, today)
            ?: relativeMonthDate(fallbackText, today)
            ?: explicitDate(text, today)
            ?: explicitDate(fallbackText, today)

        if (datedDay != null) return datedDay

        weekdayOffset(text, today)?.let { offset ->
            return today.plusDays(offset.toLong())
        }
        weekdayOffset(fallbackText, today)?.let { offset ->
            return today.plusDays(offset.toLong())
        }

        // Lowercases the window and the whole text together, so English "tomorrow" or "today"
        // anywhere counts, while the Chinese words here are looked up only in the window.
        val lower = "$text $fallbackText".lowercase()
        val offset = when {
            // "大后天" is tested before "后天" because it contains it; the same ordering holds in
            // globalDayOffset.
            containsAny(text, "大后天", "大後天") -> 3
            containsAny(text, "后天", "後天") -> 2
            containsAny(text, "明天", "明早", "明晚") || lower.contains("tomorrow") -> 1
            // Past words give negative offsets. normalizedFutureDate leaves times on other days
            // unchanged, so these stay in the past.
            containsAny(text, "昨天", "昨日") -> -1
            text.contains("前天") -> -2
            containsAny(text, "今天", "今晚", "今早", "今日") || lower.contains("today") -> 0
            else -> globalDayOffset(fallbackText)
        }
        return today.plusDays(offset.toLong())
    }

    /**
     * Whole-text counterpart of the window checks, without English words; no match means today.
     */
    private fun globalDayOffset(text: String): Int {
        return when {
            containsAny(text, "大后天", "大後天") -> 3
            containsAny(text, "后天", "後天") -> 2
            containsAny(text, "明天", "明早", "明晚") -> 1
            containsAny(text, "昨天", "昨日") -> -1
            text.contains("前天") -> -2
            else -> 0
        }
    }

    private fun relativeMonthDate(text: String, referenceDate: LocalDate): LocalDate? {
        val match = relativeMonthDayRegex.find(text) ?: return null
        return relativeMonthDate(match, referenceDate)
    }

    /**
     * Next month is counted from the first day of referenceDate's month, and the day must fit that
     * month. From January, "下个月30号" is rejected because February has at most 29 days.
     */
    private fun relativeMonthDate(match: MatchResult, referenceDate: LocalDate): LocalDate? {
        val day = match.groupValues[1].toIntOrNull() ?: return null
        val targetMonth = referenceDate.withDayOfMonth(1).plusMonths(1)
        if (day !in 1..targetMonth.lengthOfMonth()) return null
        return targetMonth.withDayOfMonth(day)
    }

    private fun explicitDate(text: String, referenceDate: LocalDate): LocalDate? {
        val match = explicitDateRegex.find(text) ?: return null
        return explicitDate(match, referenceDate)
    }

    /**
     * Group 1 is the optional year, group 2 the month and group 3 the day. An impossible date such
     * as 2月30日 makes LocalDate.of throw, and runCatching turns that into null.
     */
    private fun explicitDate(match: MatchResult, referenceDate: LocalDate): LocalDate? {
        val month = match.groupValues[2].toIntOrNull() ?: return null
        val day = match.groupValues[3].toIntOrNull() ?: return null
        if (month !in 1..12 || day !in 1..31) return null

        val explicitYear = match.groupValues[1].toIntOrNull()
        val year = explicitYear ?: referenceDate.year
        val parsed = runCatching { LocalDate.of(year, month, day) }.getOrNull() ?: return null
        // Without a year, a date before referenceDate moves to next year. With an explicit year,
        // it is kept even if past.
        return if (parsed < referenceDate && explicitYear == null) parsed.plusYears(1) else parsed
    }

    /**
     * Each match carries either a prefix with its day in group 2, or no prefix with its day in
     * group 3. The unused group reads as an empty string.
     */
    private fun weekdayMatches(text: String, referenceDate: LocalDate): List<WeekdayExpression> {
        return weekdayRegex.findAll(text)
            .mapNotNull { match ->
                val prefix = match.groupValues[1].ifEmpty { null }
                val dayText = match.groupValues[2].ifEmpty { match.groupValues[3] }
                weekdayOffset(prefix, dayText, referenceDate)?.let { WeekdayExpression(it, match.range) }
            }
            .toList()
    }

    private fun weekdayOffset(text: String, referenceDate: LocalDate): Int? {
        return weekdayMatches(text, referenceDate).firstOrNull()?.offset
    }

    /**
     * Weekdays use ISO numbering, Monday 1 to Sunday 7, and "日" and "天" both mean Sunday.
     */
    private fun weekdayOffset(prefix: String?, dayText: String, referenceDate: LocalDate): Int? {
        val targetDay = when (dayText) {
            "一" -> 1
            "二" -> 2
            "三" -> 3
            "四" -> 4
            "五" -> 5
            "六" -> 6
            "日", "天" -> 7
            else -> return null
        }

        // A prefix anchors to this week's Monday, moving one week later if the prefix contains
        // "下". On a Wednesday, "本周一" gives -2 and "下周一" gives 5.
        if (prefix != null) {
            val currentWeekMonday = referenceDate.minusDays((referenceDate.dayOfWeek.value - 1).toLong())
            val weekStart = currentWeekMonday.plusDays(if (prefix.contains("下")) 7L else 0L)
            val date = weekStart.plusDays((targetDay - 1).toLong())
            // Both ends are midnight LocalDateTimes, so the day count is exact.
            return Duration.between(referenceDate.atStartOfDay(), date.atStartOfDay()).toDays().toInt()
        }

        // Without a prefix, the next occurrence counting today is used. On a Wednesday, "周五" gives
        // 2 and "周三" gives 0.
        return (targetDay - referenceDate.dayOfWeek.value + 7) % 7
    }

    /**
     * The text is the 12-character window on each side, so a period word after the time also
     * shifts it. Evening words and "pm" in any case add 12 to hours below 12. An out-of-range hour
     * is returned as is, for the caller to reject.
     */
    private fun hourWithPeriod(hour: Int, text: String): Int {
        if (hour !in 0..23) return hour
        if (containsAny(text, "下午", "晚上", "今晚", "傍晚", "晚间", "pm")) {
            // With 12, "晚上", "今晚" or "晚间" mean midnight, while "下午" or "傍晚" keep noon.
            if (hour == 12) return if (containsAny(text, "晚上", "今晚", "晚间")) 0 else 12
            return if (hour < 12) hour + 12 else hour
        }
        // "中午" moves hours 0 to 10 into the afternoon, so "中午1点" becomes 13; "凌晨12点" becomes 0.
        if (text.contains("中午") && hour < 11) return hour + 12
        if (text.contains("凌晨") && hour == 12) return 0
        return hour
    }

    /**
     * Day leads are tried first, then hours, minutes and quarter hours, then fixed phrases, and
     * the first hit wins. A day count of 0 or an unreadable count becomes one day, and an optional
     * period word replaces the event's clock. Worked: "提前一天晚上" gives 86400 seconds with
     * preferredHour 18 and minute 0.
     */
    private fun leadRule(text: String): LeadRule? {
        Regex("(?:提前|提早|早)\\s*([零〇一二两兩三四五六七八九十\\d]+)\\s*(?:天|日)(?:的|在)?\\s*(早上|上午|中午|午前|下午|晚上|傍晚|晚间|晚間)?")
            .find(text)
            ?.let { match ->
                val days = chineseNumber(match.groupValues[1]) ?: 1
                val period = match.groupValues.getOrNull(2)?.ifEmpty { null }
                return LeadRule(
                    offsetSeconds = max(days, 1) * 24 * 3600,
                    preferredHour = period?.let(::defaultHour),
                    preferredMinute = if (period == null) null else 0
                )
            }

        listOf(
            Regex("(?:提前|提早|早)\\s*([零〇一二两兩三四五六七八九十\\d半]+)\\s*(?:个|個)?\\s*(小时|小時|钟头|鐘頭)"),
            Regex("(?:提前|提早|早)\\s*([零〇一二两兩三四五六七八九十\\d半]+)\\s*(分钟|分鐘|分)"),
            Regex("(?:提前|提早|早)\\s*([零〇一二两兩三四五六七八九十\\d半]+)\\s*(刻钟|刻鐘)")
        ).forEach { pattern ->
            pattern.find(text)?.let { match ->
                val amount = match.groupValues[1]
                val unit = match.groupValues[2]
                // "半" means half an hour with an hour unit but 30 seconds with a minute unit.
                // Other counts multiply by 3600, 900 or 60, and an unreadable count counts as one
                // unit. For example, "提前两个小时" gives 2 × 3600 = 7200 seconds.
                val offset = when {
                    containsAny(unit, "小时", "小時", "钟头", "鐘頭") -> {
                        if (amount == "半") 30 * 60 else (chineseNumber(amount) ?: 1) * 3600
                    }
                    unit.contains("刻") -> (chineseNumber(amount) ?: 1) * 15 * 60
                    amount == "半" -> 30
                    else -> (chineseNumber(amount) ?: 1) * 60
                }
                return LeadRule(max(offset, 1))
            }
        }

        // Reached only when none of the patterns above matched.
        if (containsAny(text, "提前半个小时", "提前半個小時", "提前半小时", "提前半小時")) {
            return LeadRule(30 * 60)
        }
        if (containsAny(text, "提前一刻钟", "提前1刻钟", "提前一刻鐘")) {
            return LeadRule(15 * 60)
        }
        if (containsAny(text, "提前半分钟", "提前半分鐘")) {
            return LeadRule(30)
        }
        return null
    }

    /**
     * Each category checks only its own keywords in order, and the first hit picks a label.
     * MEETING, BUSINESS_TRIP and TRAVEL may splice captured text into the label, and PERSONAL and
     * OTHER can fall back to a cleaned copy of the input.
     */
    private fun title(text: String, category: ReminderCategory): String {
        return when (category) {
            ReminderCategory.MEETING -> {
                // Lazily captures the text between "和/与/與" and the meeting word, stopping at
                // commas and full stops. "和产品组开会" gives "与 产品组 开会", unless "重要" appears, which
                // takes precedence.
                val person = capture(Regex("(?:和|与|與)\\s*([^，,。]+?)\\s*(?:开会|開會|会议|會議)"), text)
                when {
                    text.contains("重要") && containsAny(text, "会议", "會議", "开会", "開會") -> "重要会议"
                    person != null -> "与 $person 开会"
                    containsAny(text, "评审", "評審") -> "评审会议"
                    else -> "会议"
                }
            }
            ReminderCategory.WORK -> {
                when {
                    containsAny(text, "报告", "報告") -> if (text.contains("提交")) "提交报告" else "交报告"
                    containsAny(text, "项目", "專案") -> "项目任务"
                    else -> "工作任务"
                }
            }
            ReminderCategory.BUSINESS_TRIP -> {
                // Captures up to the first trip or reminder word, or the end of the text, so
                // "去上海出差" gives "上海出差".
                val destination = capture(Regex("(?:去|到|飞往|飛往)\\s*([^，,。]+?)(?:出差|开会|開會|工作|办事|辦事|提前|提醒|通知|$)"), text)
                if (destination != null) "${destination}出差" else "出差安排"
            }
            ReminderCategory.TRAVEL -> {
                // The capture may be empty, which capture turns into null, so "去旅游" falls through
                // to "旅行安排".
                val destination = capture(Regex("去\\s*([^，,。]*?)(?:旅游|旅行|出差)"), text)
                when {
                    destination != null && containsAny(text, "出发", "出發") -> "${destination}旅游出发"
                    destination != null -> "${destination}旅游"
                    text.contains("出差") -> "出差安排"
                    containsAny(text, "出发", "出發") -> "出发提醒"
                    else -> "旅行安排"
                }
            }
            ReminderCategory.APPOINTMENT -> {
                when {
                    containsAny(text, "见面", "見面", "会面", "會面") -> "见面"
                    containsAny(text, "面试", "面試") -> "面试"
                    containsAny(text, "牙医", "牙醫") -> "牙医预约"
                    containsAny(text, "约见", "約見", "见客户", "見客戶") -> "约见"
                    else -> "预约"
                }
            }
            ReminderCategory.FINANCE -> {
                when {
                    text.contains("租金") -> "交租金"
                    containsAny(text, "还款", "還款") -> "还款"
                    else -> "付款提醒"
                }
            }
            ReminderCategory.HEALTH -> {
                when {
                    text.contains("健身") -> "健身"
                    containsAny(text, "吃药", "吃藥") -> "吃药"
                    containsAny(text, "体检", "體檢") -> "体检"
                    else -> "健康提醒"
                }
            }
            ReminderCategory.LEARNING -> {
                when {
                    containsAny(text, "考试", "考試", "测验", "測驗") -> "考试准备"
                    containsAny(text, "课程", "課程", "上课", "上課") -> "课程学习"
                    else -> "学习计划"
                }
            }
            ReminderCategory.SHOPPING -> {
                when {
                    containsAny(text, "采购", "採購") -> "采购清单"
                    containsAny(text, "超市", "买菜", "買菜") -> "超市采购"
                    else -> "购物提醒"
                }
            }
            ReminderCategory.HOUSEHOLD -> {
                when {
                    containsAny(text, "洗衣", "洗衣服") -> "洗衣提醒"
                    containsAny(text, "清洁", "清潔", "打扫", "打掃") -> "家务清洁"
                    else -> "家庭事务"
                }
            }
            ReminderCategory.PERSONAL -> {
                when {
                    containsAny(text, "妈妈", "媽媽") -> "给妈妈打电话"
                    text.contains("生日") -> "生日提醒"
                    else -> cleanedFallbackTitle(text)
                }
            }
            ReminderCategory.OTHER -> {
                when {
                    containsAny(text, "球赛", "球賽", "比赛", "比賽") && text.contains("重要") -> "重要球赛"
                    containsAny(text, "球赛", "球賽", "比赛", "比賽") -> "看球赛"
                    else -> cleanedFallbackTitle(text)
                }
            }
        }
    }

    /**
     * Rules are tried top to bottom and the first match wins, so order decides overlaps. "去见客户" is
     * BUSINESS_TRIP through the "去" plus "客户" rule, while "见客户" alone reaches APPOINTMENT.
     * Matching is case-insensitive substring search, so single characters such as "买" or "到" match
     * anywhere.
     */
    fun classifyCategory(text: String): ReminderCategory {
        return when {
            containsAny(text, "出差", "差旅", "business trip") -> ReminderCategory.BUSINESS_TRIP
            containsAny(text, "去", "到", "飞往", "飛往", "travel to") &&
                containsAny(text, "工作", "客户", "客戶", "办事", "辦事", "拜访", "拜訪", "work", "client") -> ReminderCategory.BUSINESS_TRIP
            containsAny(text, "会议", "會議", "开会", "開會", "周会", "週會", "全员会", "全員會", "复盘会",
                "復盤會", "评审", "評審", "同步", "对齐", "對齊", "交流晚宴", "午餐会", "午餐會", "meeting", "review") -> ReminderCategory.MEETING
            containsAny(
                text,
                "旅游", "旅行", "出发", "出發", "航班", "机票", "機票", "高铁", "高鐵",
                "火车", "火車", "酒店", "登机", "登機", "值机", "值機", "行李",
                "去上海", "去纽约", "去紐約", "去北京", "去深圳", "去广州", "去廣州", "flight", "train", "ticket", "hotel", "itinerary"
            ) -> ReminderCategory.TRAVEL
            containsAny(text, "租金", "付款", "缴费", "繳費", "还款", "還款", "发票", "發票", "账单", "帳單", "报销", "報銷", "预算", "預算", "房租", "水电", "水電", "invoice", "bill", "payment") -> ReminderCategory.FINANCE
            containsAny(text, "健身", "吃药", "吃藥", "服药", "服藥", "跑步", "晨跑", "医院", "醫院", "体检", "體檢", "牙科", "牙醫", "医生", "醫生", "workout", "medicine", "health") -> ReminderCategory.HEALTH
            containsAny(text, "学习", "學習", "课程", "課程", "上课", "上課", "考试", "考試", "复习", "複習", "培训", "培訓", "读书", "讀書", "导师", "導師", "study", "course", "exam") -> ReminderCategory.LEARNING
            containsAny(text, "购物", "購物", "买", "買", "采购", "採購", "超市", "菜市场", "菜市場", "shopping", "grocery", "purchase") -> ReminderCategory.SHOPPING
            containsAny(text, "洗衣", "洗衣服", "干洗", "乾洗", "清洁", "清潔", "打扫", "打掃", "家务", "家務", "维修", "維修", "快递", "快遞", "laundry", "cleaning", "household") -> ReminderCategory.HOUSEHOLD
            containsAny(
                text,
                "报告", "報告", "项目", "專案", "工作", "提交", "交付", "截止", "方案", "合同", "法务",
                "法務", "审核", "審核", "供应商", "供應商", "报价", "報價", "演示", "文稿",
                "调研", "調研", "访谈", "訪談", "收件箱", "里程碑", "版本", "发布", "發佈", "okr", "report", "project", "deadline"
            ) -> ReminderCategory.WORK
            containsAny(text, "约见", "約見", "见面", "見面", "会面", "會面", "面试", "面試",
                "预约", "預約", "牙医", "牙醫", "客户", "客戶", "appointment", "interview") -> ReminderCategory.APPOINTMENT
            containsAny(text, "妈妈", "媽媽", "外婆", "父亲", "父親", "孩子", "家里", "家裡", "生日", "简历", "簡歷", "午餐", "晚餐", "family", "birthday", "call mom") -> ReminderCategory.PERSONAL
            else -> ReminderCategory.OTHER
        }
    }

    /**
     * Uses the leftmost "地点", "在" or "从" marker and captures lazily up to "出发", "提醒" or the end,
     * stopping at commas and full stops. "从家里出发" gives "家里", and "在会议室开会" gives "会议室开会".
     */
    private fun location(text: String): String? {
        val match = Regex("(?:地点|地點|在|从|從)\\s*([^，,。]+?)(?:出发|出發|提醒|$)").find(text) ?: return null
        return match.groupValues.getOrNull(1)?.trim()?.ifEmpty { null }
    }

    /**
     * Reads group 1 of the first match, trimmed. Blank captures read as null, so callers need only
     * a null test.
     */
    private fun capture(regex: Regex, text: String): String? {
        return regex.find(text)
            ?.groupValues
            ?.getOrNull(1)
            ?.trim()
            ?.ifEmpty { null }
    }

    /**
     * Longer phrases such as "我明天" are listed ahead of "明天" so they are removed whole. Clock times
     * are then cut, punctuation becomes spaces, and 12 characters are kept. Worked: "记得明天8点看书"
     * becomes "看书"; period words such as "下午" are not removed.
     */
    private fun cleanedFallbackTitle(text: String): String {
        var value = text
        listOf(
            "麻烦你", "麻煩你", "请", "請", "帮我", "幫我", "记得", "記得", "提醒我", "通知我",
            "我打算", "我想", "我要", "我今天", "我明天", "我后天", "我後天", "今天", "明天", "后天", "後天",
            "有一个", "有一個", "一个", "一個", "开始完成", "開始完成"
        ).forEach { segment ->
            value = value.replace(segment, "")
        }
        value = value.replace(Regex("""\d{1,2}:\d{2}"""), "")
            .replace(
                Regex("""([零〇一二两兩三四五六七八九十\d]{1,3})\s*(点|點|时|時)(钟|鐘)?(半|一刻|三刻|[零〇一二两兩三四五六七八九十\d]{1,3}\s*分?)?"""),
                ""
            )
            .replace("，", " ")
            .replace(",", " ")
            .replace("。", " ")
            .trim()

        return value.take(12).ifEmpty { "新的提醒" }
    }

    private fun normalizedFutureDate(date: ZonedDateTime, referenceTime: ZonedDateTime): ZonedDateTime {
        // 当天已经过去的时间顺延到次日。
        if (date.isAfter(referenceTime)) return date
        // A time on another day is returned unchanged even when it lies in the past, for example
        // one from "昨天". A time exactly equal to referenceTime falls through and moves a day.
        if (date.toLocalDate() != referenceTime.toLocalDate()) return date
        // At 10:00, today's 09:00 becomes tomorrow 09:00.
        return date.plusDays(1)
    }

    /**
     * LeadRule.triggerDate clamps a passed lead to referenceTime itself. That value is not after
     * referenceTime, so it takes the first branch below.
     */
    private fun normalizedTriggerDate(
        triggerTime: ZonedDateTime,
        eventTime: ZonedDateTime?,
        referenceTime: ZonedDateTime
    ): ZonedDateTime {
        // If the event is still ahead but its lead time has passed or is now, the reminder fires
        // in one minute instead of a day later.
        if (eventTime != null && eventTime.isAfter(referenceTime) && !triggerTime.isAfter(referenceTime)) {
            return referenceTime.plusMinutes(1)
        }
        return normalizedFutureDate(triggerTime, referenceTime)
    }

    /**
     * Inclusive ranges overlap when each starts no later than the other ends; sharing a single
     * index counts as overlap.
     */
    private fun IntRange.intersects(other: IntRange): Boolean {
        return first <= other.last && other.first <= last
    }

    /**
     * Takes up to 12 characters before the match and 12 after it, clipped to the text. A match at
     * 0..1 in a 30-character text gives substring(0, 14).
     */
    private fun contextAround(range: IntRange, text: String): String {
        val start = max(0, range.first - 12)
        val end = min(text.length, range.last + 13)
        return text.substring(start, end)
    }

    /**
     * Case-insensitive matching, which matters only for the English keywords.
     */
    private fun containsAny(text: String, vararg needles: String): Boolean {
        return needles.any { text.contains(it, ignoreCase = true) }
    }

    /**
     * After "零" and "〇" become "0" and "两" becomes "二", digit strings parse directly, and "半"
     * reads as 0. "十" forms give "十" 10, "十二" 12, "二十" 20 and "二十三" 23. Only one character on each
     * side of "十" counts, and other multi-character strings without "十" return null.
     */
    private fun chineseNumber(text: String): Int? {
        val normalized = text
            .replace("两", "二")
            .replace("兩", "二")
            .replace("零", "0")
            .replace("〇", "0")
            .trim()
        normalized.toIntOrNull()?.let { return it }
        if (normalized == "半") return 0

        val digits = mapOf(
            '一' to 1,
            '二' to 2,
            '三' to 3,
            '四' to 4,
            '五' to 5,
            '六' to 6,
            '七' to 7,
            '八' to 8,
            '九' to 9
        )
        if (normalized == "十") return 10
        if (normalized.startsWith("十")) {
            return 10 + (normalized.drop(1).firstOrNull()?.let { digits[it] } ?: 0)
        }
        if (normalized.contains("十")) {
            val parts = normalized.split("十", limit = 2)
            val tens = parts[0].firstOrNull()?.let { digits[it] } ?: 1
            val ones = parts.getOrNull(1)?.firstOrNull()?.let { digits[it] } ?: 0
            return tens * 10 + ones
        }
        return normalized.singleOrNull()?.let { digits[it] }
    }

    /**
     * As built by leadRule, offsetSeconds is always at least 1. preferredHour and preferredMinute
     * are set together, and only for day leads with a period word.
     */
    private data class LeadRule(
        val offsetSeconds: Int,
        val preferredHour: Int? = null,
        val preferredMinute: Int? = null
    ) {
        /**
         * With a preferred clock, the time is replaced without comparing it to referenceTime, so
         * the result can be past; normalizedTriggerDate deals with that. Without a preferred
         * clock, a lead reaching before referenceTime is clamped to it. Worked: an event on Friday
         * at 15:00 with "提前一天晚上" gives Thursday 18:00.
         */
        fun triggerDate(eventDate: ZonedDateTime, referenceTime: ZonedDateTime): ZonedDateTime {
            val rough = eventDate.minusSeconds(offsetSeconds.toLong())
            if (preferredHour != null) {
                return rough.withHour(preferredHour).withMinute(preferredMinute ?: 0).withSecond(0).withNano(0)
            }
            return if (rough.isAfter(referenceTime)) rough else referenceTime
        }
    }

    /**
     * range indexes the trimmed text, and context is the window the keyword tests read. The two
     * tests are independent, so a candidate can be both reminder and deadline.
     */
    private data class TimeCandidate(
        val date: ZonedDateTime,
        val range: IntRange,
        val text: String,
        val context: String
    ) {
        fun isReminderContext(): Boolean {
            return containsAny(context, "提醒", "通知", "叫我", "喊我", "记得", "記得", "remind")
        }

        fun isDeadlineContext(): Boolean {
            return containsAny(context, "之前", "以前", "前要", "前交", "截止", "期限", "到期", "due")
        }
    }

    /**
     * Holds the day offset from the reference date, negative for earlier days of the current week,
     * together with the match's range in the searched text.
     */
    private data class WeekdayExpression(
        val offset: Int,
        val range: IntRange
    )

    /**
     * Matches an optional four-digit year with "年", then a month with "月", then a day with
     * optional "日/号/號". explicitDate reads the groups by number.
     */
    private val explicitDateRegex = Regex("(?:(\\d{4})\\s*年)?\\s*(\\d{1,2})\\s*月\\s*(\\d{1,2})\\s*(?:日|号|號)?")
    /**
     * Matches "下个月" forms with an optional "的" and a day number in group 1.
     */
    private val relativeMonthDayRegex = Regex("(?:下个月|下個月|下月)\\s*(?:的\\s*)?(\\d{1,2})\\s*(?:日|号|號)?")
    /**
     * Has two alternatives: a this-week or next-week prefix with an optional weekday word and the
     * day in group 2, or a bare weekday word with the day in group 3.
     */
    private val weekdayRegex = Regex("(下周|下週|下个周|下個周|下星期|下个星期|下個星期|下礼拜|下禮拜|本周|本週|这周|這週|本星期|这星期|這星期|本礼拜|本禮拜)\\s*(?:周|週|星期|礼拜|禮拜)?\\s*([一二三四五六日天])|(?:周|週|星期|礼拜|禮拜)\\s*([一二三四五六日天])")
}
