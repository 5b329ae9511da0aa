/*
 * Checks how a reminder's alert window and due status follow the nag count and interval that
 * AppSettings sets for its importance. Every case builds a reminder at one fixed trigger through
 * the helper and passes the moment in question to the reminder's own methods, so no clock is read.
 */
package com.torrozo.app.reminder

import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.data.preferences.AppSettings
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ReminderStateRulesTest {
    private val trigger = Instant.parse("2026-12-15T09:00:00Z")
    /**
     * The two rules differ in count and interval, yet both end their windows at the same point, as
     * the first assertions show.
     */
    private val settings = AppSettings(normalNagCount = 2, normalNagIntervalMinutes = 10, importantNagCount = 5, importantNagIntervalMinutes = 5)
    private fun reminder(importance: ReminderImportance, status: ReminderStatus = ReminderStatus.TRIGGERED) =
        Reminder(rawText = "x", title = "x", triggerTime = trigger, importance = importance, status = status)

    @Test
    fun alertWindowFollowsTheImportancesNagRule() {
        // The window runs one interval past the last nag's due time.
        assertEquals(trigger.plusSeconds(30 * 60), reminder(ReminderImportance.NORMAL).alertWindowEndsAt(settings))
        // Important: five nags five minutes apart end at 25 minutes, and one more 5-minute
        // interval also gives 30.
        assertEquals(trigger.plusSeconds(30 * 60), reminder(ReminderImportance.IMPORTANT).alertWindowEndsAt(settings))
        // The last nag, due 20 minutes in, still alerts when its alarm comes a little late.
        assertEquals(ReminderStatus.TRIGGERED, reminder(ReminderImportance.NORMAL).dueStatusAt(settings, trigger.plusSeconds(20 * 60 + 5)))
        val atEnd = trigger.plusSeconds(30 * 60)
        assertEquals(ReminderStatus.TRIGGERED, reminder(ReminderImportance.NORMAL).dueStatusAt(settings, atEnd))
        // The end instant itself still counts as alerting; one millisecond later the reminder is
        // overdue.
        assertEquals(ReminderStatus.OVERDUE, reminder(ReminderImportance.NORMAL).dueStatusAt(settings, atEnd.plusMillis(1)))
    }

    @Test
    fun alertingAndPastUnresolvedSplitAtTheWindowsEnd() {
        val inside = trigger.plusSeconds(60)
        val after = trigger.plusSeconds(31 * 60)
        assertTrue(reminder(ReminderImportance.NORMAL).isAlertingAt(settings, inside))
        assertFalse(reminder(ReminderImportance.NORMAL).isPastUnresolvedAt(settings, inside))
        assertFalse(reminder(ReminderImportance.NORMAL).isAlertingAt(settings, after))
        assertTrue(reminder(ReminderImportance.NORMAL).isPastUnresolvedAt(settings, after))
        // A pending reminder past its trigger is unresolved at once: only TRIGGERED alerts.
        assertTrue(reminder(ReminderImportance.NORMAL, ReminderStatus.PENDING).isPastUnresolvedAt(settings, inside))
        // A completed reminder is never unresolved, even after the window has passed.
        assertFalse(reminder(ReminderImportance.NORMAL, ReminderStatus.COMPLETED).isPastUnresolvedAt(settings, after))
    }
}
