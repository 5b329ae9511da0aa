/*
 * Drives the records screen of the running app under Robolectric and checks the history list, its
 * search and the insight metrics, then calls the insight rules directly. replaceAllWith swaps the
 * stored reminders straight through the repository once start-up has settled, openRecords walks My
 * → records, and nodes are found by resource strings so the checks follow the app's locale.
 * Fixture times are hour offsets from one instant taken when the test class is built.
 */
package com.torrozo.app.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.torrozo.app.MainActivity
import com.torrozo.app.R
import com.torrozo.app.TorroZoApplication
import com.torrozo.app.alarmsFor
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderCategory
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.ui.screens.InsightRange
import com.torrozo.app.ui.screens.insightDates
import com.torrozo.app.ui.screens.recordsInsights
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecordsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val container get() = (compose.activity.application as TorroZoApplication).container
    /**
     * Taken once, so every fixture offset shares the same base and the fixtures' order cannot
     * shift during a test.
     */
    private val now = Instant.now()

    private fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    private fun ago(hours: Long) = now.minus(Duration.ofHours(hours))

    private fun reminder(
        title: String,
        status: ReminderStatus,
        trigger: Instant,
        created: Instant = trigger,
        completed: Instant? = null,
        category: ReminderCategory = ReminderCategory.OTHER,
        location: String? = null,
    ) = Reminder(
        rawText = title, title = title, triggerTime = trigger, status = status, createdAt = created,
        updatedAt = created, completedAt = completed, category = category, location = location,
    )

    /** Replaces the demo reminders with these, saved as given (the coordinator would reset statuses). */
    private fun replaceAllWith(vararg reminders: Reminder) {
        // The start stores the demo reminders, then restores their alarms (demo-50 last), which can
        // save them again; deleting before that finished would let them come back.
        compose.waitUntil(10_000) { alarmsFor("demo-50").isNotEmpty() }
        runBlocking {
            container.reminderRepository.deleteAll()
            reminders.forEach { container.reminderRepository.save(it) }
        }
        // Lets the app collect the new data before the test navigates.
        compose.waitForIdle()
    }

    private fun openRecords() {
        compose.onNodeWithText(text(R.string.tab_my)).performClick()
        compose.onNodeWithText(text(R.string.records)).performClick()
        compose.waitForIdle()
    }

    private fun click(id: Int) {
        compose.onNodeWithText(text(id)).performScrollTo().performClick()
        compose.waitForIdle()
    }

    /**
     * Top edge in root coordinates; a smaller value means higher on screen, which is how row order
     * is compared.
     */
    private fun top(title: String) = compose.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.top

    private fun assertMetric(label: Int, value: String) {
        // One node must carry both texts, so a value shown beside a different label does not pass.
        compose.onNode(hasText(text(label)) and hasText(value)).assertExists()
    }

    private fun historyFixture() = replaceAllWith(
        reminder("Alpha report", ReminderStatus.OVERDUE, ago(24)),
        reminder("Beta call", ReminderStatus.CANCELLED, ago(72), location = "Room 9"),
        // Placed by its completion two hours ago, not by its trigger five days ago.
        reminder("Gamma plan", ReminderStatus.COMPLETED, ago(120), completed = ago(2)),
        reminder("Delta open", ReminderStatus.PENDING, now.plus(Duration.ofDays(1))),
    )

    @Test
    fun historyListsNewestDayFirstAndSearchNarrows() {
        historyFixture()
        openRecords()

        // Rows are ordered by each record's time: Gamma at 2 hours back, Alpha at 24, Beta at 72.
        assertTrue(top("Gamma plan") < top("Alpha report"))
        assertTrue(top("Alpha report") < top("Beta call"))
        compose.onNodeWithText(text(R.string.status_cancelled)).assertIsDisplayed()
        // A pending reminder due tomorrow is not part of the history.
        compose.onNodeWithText("Delta open").assertDoesNotExist()

        // Matches Beta's location, Room 9, regardless of case.
        compose.onNode(hasSetTextAction()).performTextInput("room")
        compose.waitForIdle()
        compose.onNodeWithText("Beta call").assertIsDisplayed()
        compose.onNodeWithText("Alpha report").assertDoesNotExist()

        // Input is added after the text already in the field, so the query becomes roomzzz and
        // nothing matches.
        compose.onNode(hasSetTextAction()).performTextInput("zzz")
        compose.waitForIdle()
        compose.onNodeWithText(text(R.string.records_empty)).assertIsDisplayed()
    }

    @Test
    fun openingAHistoryRowShowsItArchived() {
        historyFixture()
        openRecords()

        compose.onNodeWithText("Alpha report").performClick()
        compose.waitForIdle()

        compose.onNodeWithText(text(R.string.archived)).assertIsDisplayed()
    }

    @Test
    fun insightsCountTheRangeAndChangeWithIt() {
        replaceAllWith(
            reminder("Done", ReminderStatus.COMPLETED, ago(1), created = ago(2), completed = ago(1), category = ReminderCategory.MEETING),
            reminder("Dropped", ReminderStatus.CANCELLED, ago(2)),
            reminder("Missed", ReminderStatus.OVERDUE, ago(3), created = ago(4), category = ReminderCategory.WORK),
            reminder("Old", ReminderStatus.COMPLETED, ago(480), completed = ago(480), category = ReminderCategory.MEETING),
            reminder("Later", ReminderStatus.PENDING, now.plus(Duration.ofDays(1)), created = ago(1)),
        )
        openRecords()
        click(R.string.records_insights)
        // In the last seven days, created counts Done, Dropped, Missed and Later, which makes 4;
        // Old, twenty days back, is left out.
        click(R.string.range_seven_days)

        assertMetric(R.string.metric_created, text(R.string.times_format, 4))
        assertMetric(R.string.metric_completed, text(R.string.times_format, 1))
        assertMetric(R.string.metric_cancelled, text(R.string.times_format, 1))
        assertMetric(R.string.metric_overdue, text(R.string.times_format, 1))
        // One completed among the three completed, cancelled or overdue records gives 33%.
        assertMetric(R.string.metric_completion_rate, "33%")

        click(R.string.range_month)

        // The month range takes in Old as well: 5 created, 2 completed, and 2 of 4 records gives
        // 50%.
        assertMetric(R.string.metric_created, text(R.string.times_format, 5))
        assertMetric(R.string.metric_completed, text(R.string.times_format, 2))
        assertMetric(R.string.metric_completion_rate, "50%")
        // Both completed reminders are meetings, so the meeting category shows a count of 2 and
        // the meetings insight appears.
        compose.onNode(hasText(text(R.string.category_meeting)) and hasText(text(R.string.times_format, 2)))
            .performScrollTo().assertIsDisplayed()
        compose.onNodeWithText(text(R.string.insight_meetings)).performScrollTo().assertIsDisplayed()
    }

    @Test
    fun anEmptyRangeShowsNoInsights() {
        replaceAllWith(
            reminder("Old", ReminderStatus.COMPLETED, ago(480), completed = ago(480)),
            // Created two days ago for tomorrow: the last seven days hold its creation and no record.
            reminder("Later", ReminderStatus.PENDING, now.plus(Duration.ofDays(1)), created = ago(48)),
        )
        openRecords()
        click(R.string.records_insights)

        // Today holds neither Old's records nor Later's creation, so only the empty text shows.
        click(R.string.range_today)
        compose.onNodeWithText(text(R.string.no_insights)).assertIsDisplayed()
        compose.onNodeWithText(text(R.string.metric_created)).assertDoesNotExist()

        click(R.string.range_seven_days)
        // Seven days hold only Later's creation: created is 1, completed is 0, and no category
        // distribution is drawn.
        assertMetric(R.string.metric_created, text(R.string.times_format, 1))
        assertMetric(R.string.metric_completed, text(R.string.times_format, 0))
        compose.onNodeWithText(text(R.string.task_distribution)).assertDoesNotExist()

        click(R.string.range_month)
        // The month reaches back to Old's completion.
        assertMetric(R.string.metric_completed, text(R.string.times_format, 1))
    }

    @Test
    fun insightRulesFollowTriggerHoursAndCustomDates() {
        val day = LocalDate.of(2026, 3, 10)
        // The same UTC zone is used here and in recordsInsights, so the trigger hours are read
        // exactly as given.
        fun at(hour: Int) = day.atTime(hour, 0).toInstant(ZoneOffset.UTC)
        val reminders = listOf(
            reminder("a", ReminderStatus.COMPLETED, at(8), completed = at(8)),
            reminder("b", ReminderStatus.OVERDUE, at(9)),
            reminder("c", ReminderStatus.CANCELLED, at(21)),
        )

        // A custom range given in reverse is swapped.
        val dates = insightDates(InsightRange.CUSTOM, day.plusDays(5), day.plusDays(1), day)
        val insights = recordsInsights(reminders, dates, ZoneOffset.UTC)

        // Two of the three triggers fall at 8 and 9 and one at 21; all three are OTHER, so
        // meetings do not lead.
        assertTrue(insights.mostlyMorning)
        assertTrue(insights.manyAtNight)
        assertFalse(insights.meetingsOnTop)
        // One completed record out of three.
        assertEquals(33, insights.completionRate)
        // The TODAY range built here holds none of the three records, so the result is empty.
        assertTrue(recordsInsights(reminders, insightDates(InsightRange.TODAY, day.plusDays(5), day, day), ZoneOffset.UTC).isEmpty)
    }
}
