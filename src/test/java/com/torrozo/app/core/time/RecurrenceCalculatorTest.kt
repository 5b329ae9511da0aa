/*
 * Checks how RecurrenceCalculator builds the next occurrence of a finished repeating reminder.
 * Times are written as Shanghai local times and compared as Instants.
 */
package com.torrozo.app.core.time

import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.core.model.RepeatRule
import java.time.LocalDateTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RecurrenceCalculatorTest {
    private val zone = ZoneId.of("Asia/Shanghai")
    private fun at(text: String) = LocalDateTime.parse(text).atZone(zone).toInstant()
    /**
     * Every fixture is completed, has nagged 3 times and has its event one hour after its trigger,
     * so the tests can see the status and the count reset and the event move with the trigger.
     */
    private fun reminder(trigger: String, rule: RepeatRule) = Reminder(
        id = "r", rawText = "r", title = "r", triggerTime = at(trigger), repeatRule = rule,
        status = ReminderStatus.COMPLETED, nagCount = 3, eventTime = at(trigger).plusSeconds(3600),
    )

    @Test
    fun weekdaysSkipTheWeekend() {
        // 2026-12-18 is a Friday.
        val next = RecurrenceCalculator.nextOccurrence(reminder("2026-12-18T09:00", RepeatRule.WEEKDAYS), at("2026-12-18T09:05"), zone)!!
        // One weekday after a Friday skips Saturday and Sunday and lands on Monday the 21st, with
        // the event still an hour later.
        assertEquals(at("2026-12-21T09:00"), next.triggerTime)
        assertEquals(at("2026-12-21T10:00"), next.eventTime)
        assertEquals(ReminderStatus.PENDING, next.status)
        assertEquals(0, next.nagCount)
        assertNotEquals("r", next.id)
    }

    @Test
    fun monthlyClampsToTheMonthsEnd() {
        val next = RecurrenceCalculator.nextOccurrence(reminder("2027-01-31T08:00", RepeatRule.MONTHLY), at("2027-01-31T08:01"), zone)!!
        // February 2027 has 28 days, so the 31st clamps to the 28th.
        assertEquals(at("2027-02-28T08:00"), next.triggerTime)
    }

    @Test
    fun stepsOnUntilPastTheCompletionTime() {
        val next = RecurrenceCalculator.nextOccurrence(reminder("2026-12-01T07:30", RepeatRule.DAILY), at("2026-12-15T12:00"), zone)!!
        // Starting from the 1st, the daily trigger steps past 12:00 on the 15th to the first 07:30
        // after it, on the 16th.
        assertEquals(at("2026-12-16T07:30"), next.triggerTime)
        // A reminder that does not repeat has no next occurrence.
        assertNull(RecurrenceCalculator.nextOccurrence(reminder("2026-12-01T07:30", RepeatRule.NONE), at("2026-12-15T12:00"), zone))
    }
}
