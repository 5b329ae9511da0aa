/*
 * Checks the schedule tab of the running app: open reminders from today on, grouped under day
 * headings, plus the important filter, month paging and search. Reminders created by save go
 * through the coordinator, while a completed one goes straight to the repository so its status is
 * kept. openSchedule waits until the demo reminders are stored before opening the tab, and search
 * replaces the query each time. top scrolls the list to a label before reading its position, so it
 * also fails when the label is absent.
 */
package com.torrozo.app.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.torrozo.app.MainActivity
import com.torrozo.app.R
import com.torrozo.app.TorroZoApplication
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.core.model.ReminderStatus
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A tall screen keeps the few searched rows composed below the calendar.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ScheduleScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val container get() = (compose.activity.application as TorroZoApplication).container
    private val zone = ZoneId.systemDefault()
    /**
     * Today's date from the app clock in the device zone, read anew at each use.
     */
    private val today get() = container.clock.now().atZone(zone).toLocalDate()

    private fun text(id: Int) = compose.activity.getString(id)

    /** Trigger time [days] from today at [hour]:00 in the device zone. */
    private fun at(days: Long, hour: Int) = today.plusDays(days).atTime(LocalTime.of(hour, 0)).atZone(zone).toInstant()

    private fun save(vararg reminders: Reminder) {
        runBlocking { reminders.forEach { container.reminderCoordinator.save(it) } }
        compose.waitForIdle()
    }

    private fun openSchedule() {
        // At least the 50 demo reminders must be stored before the tab is opened.
        compose.waitUntil(10_000) { runBlocking { container.reminderRepository.getAll().size >= 50 } }
        // The tab label can match more than one node, so the first match is clicked.
        compose.onAllNodesWithText(text(R.string.tab_schedule)).onFirst().performClick()
        compose.waitForIdle()
    }

    private fun search(word: String) {
        // Cleared first, so the new word replaces the last query instead of joining it.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(word)
        compose.waitForIdle()
    }

    private fun top(label: String): Float {
        // Scrolling first brings the row into the list so its bounds can be read, and the scroll
        // fails when no row holds the label.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label))
        return compose.onNodeWithText(label).fetchSemanticsNode().boundsInRoot.top
    }

    @Test
    fun showsOpenRemindersFromTodayUnderTheirDayHeadings() {
        save(
            Reminder(title = "Zephyr tomorrow", rawText = "Zephyr tomorrow", triggerTime = at(1, 10)),
            Reminder(title = "Zephyr later", rawText = "Zephyr later", triggerTime = at(2, 15)),
            // Open but from yesterday: stored OVERDUE, before today, so not upcoming.
            Reminder(title = "Zephyr yesterday", rawText = "Zephyr yesterday", triggerTime = at(-1, 10)),
        )
        // Stored as given, so its COMPLETED status is kept.
        runBlocking {
            container.reminderRepository.save(
                Reminder(title = "Zephyr done", rawText = "Zephyr done", triggerTime = at(1, 11), status = ReminderStatus.COMPLETED),
            )
        }
        openSchedule()
        // The lower-case search word matches the capitalised titles.
        search("zephyr")

        val tomorrow = top(text(R.string.date_tomorrow))
        val first = top("Zephyr tomorrow")
        val dayAfter = top(text(R.string.date_day_after_tomorrow))
        val second = top("Zephyr later")
        // From top to bottom: the tomorrow heading, its row, the day-after heading, then its row.
        assertTrue(tomorrow < first && first < dayAfter && dayAfter < second)
        compose.onNodeWithText("Zephyr yesterday").assertDoesNotExist()
        // Completed reminders are not listed.
        compose.onNodeWithText("Zephyr done").assertDoesNotExist()
    }

    @Test
    fun importantFilterHidesNormalAndShowsItsEmptyTextWhenNoneAreLeft() {
        save(
            Reminder(title = "Quokka normal", rawText = "Quokka normal", triggerTime = at(1, 9)),
            Reminder(title = "Quokka star", rawText = "Quokka star", triggerTime = at(1, 12), importance = ReminderImportance.IMPORTANT),
        )
        openSchedule()
        search("quokka")
        // The important filter on the searched list leaves only the starred row.
        compose.onNodeWithText(text(R.string.filter_important)).performClick()
        compose.waitForIdle()

        // Called only for its scroll, which fails if the row is missing.
        top("Quokka star")
        compose.onNodeWithText("Quokka normal").assertDoesNotExist()
        // Toggling the last important one to normal leaves the filter empty.
        compose.onNodeWithContentDescription(text(R.string.cd_mark_important)).performClick()
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText(text(R.string.no_important_reminders)).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Quokka star").assertDoesNotExist()
    }

    @Test
    fun monthButtonsMoveTheShownMonthFromTheCurrentOne() {
        openSchedule()
        val locale = compose.activity.resources.configuration.locales[0]
        // Month titles are formatted per locale: MMMM yyyy for English, and the year-month pattern
        // for any other language.
        val pattern = if (locale.language == "en") "MMMM yyyy" else "yyyy年M月"
        val formatter = DateTimeFormatter.ofPattern(pattern, locale)
        val current = formatter.format(YearMonth.from(today))
        val next = formatter.format(YearMonth.from(today).plusMonths(1))

        compose.onNodeWithText(current).assertExists()
        // No month before the current one holds upcoming days.
        compose.onNodeWithContentDescription(text(R.string.previous_month)).assertIsNotEnabled()
        compose.onNodeWithContentDescription(text(R.string.next_month)).performClick()
        // The next month is shown in place of the current one.
        compose.onNodeWithText(next).assertExists()
        compose.onNodeWithText(current).assertDoesNotExist()
        compose.onNodeWithContentDescription(text(R.string.previous_month)).performClick()
        // The previous button returns to the current month.
        compose.onNodeWithText(current).assertExists()
    }

    @Test
    fun searchMatchesTitleAndLocationWordsAndNothingForAnUnknownWord() {
        save(
            Reminder(title = "Narwhal taxes", rawText = "Narwhal taxes", triggerTime = at(3, 10)),
            Reminder(title = "Dentist", rawText = "Dentist", triggerTime = at(4, 10), location = "Okapi clinic"),
        )
        openSchedule()

        search("narwhal")
        // Matches the word in the title.
        top("Narwhal taxes")
        compose.onNodeWithText("Dentist").assertDoesNotExist()
        search("okapi")
        // Matches the word in the location, Okapi clinic.
        top("Dentist")
        search("xylophone")
        // An unknown word leaves only the empty text.
        compose.onNodeWithText(text(R.string.schedule_empty)).assertExists()
        compose.onNodeWithText("Narwhal taxes").assertDoesNotExist()
    }
}
