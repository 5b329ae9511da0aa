/*
 * Drives the reminder editor in the running app through quick entry, the add button, edits from
 * the detail page and rescheduling, then checks what the repository holds and which alarms are
 * set. @Before waits for start-up to finish, so the store begins with the 50 demo reminders that
 * the size checks count from. save clicks the save button, polls the repository until a reminder
 * with that title exists, and returns it. Titles must be unique, because single fails on
 * duplicates.
 */
package com.torrozo.app.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performSemanticsAction
import com.torrozo.app.MainActivity
import com.torrozo.app.R
import com.torrozo.app.TorroZoApplication
import com.torrozo.app.alarmsFor
import com.torrozo.app.eventually
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderCategory
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.core.model.RepeatRule
import com.torrozo.app.reminder.AlarmKind
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReminderEditorTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val container get() = (compose.activity.application as TorroZoApplication).container
    /**
     * Expected trigger instants are built from local dates and times in this zone.
     */
    private val zone = ZoneId.systemDefault()

    private fun s(id: Int) = compose.activity.getString(id)
    private fun stored() = runBlocking { container.reminderRepository.getAll() }
    /**
     * Picks the editable node whose text includes the title label, which singles out the title
     * field among the other text fields.
     */
    private fun titleField() = compose.onNode(hasSetTextAction() and hasText(s(R.string.field_title)))

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun save(title: String): Reminder {
        compose.onNodeWithText(s(R.string.save_reminder)).performClick()
        compose.waitUntil(10_000) { stored().any { it.title == title } }
        return stored().single { it.title == title }
    }

    @Before
    fun waitForStart() {
        // The start stores the demo reminders and restores their alarms, demo-50 last.
        compose.waitUntil(10_000) { alarmsFor("demo-50").isNotEmpty() }
    }

    @Test
    fun quickEntryConfirmsParsedReminderAndSchedulesIt() {
        val text = "明天下午3点和王总开会"
        compose.onNodeWithText(s(R.string.quick_entry_hint)).performTextInput(text)
        compose.onNodeWithContentDescription(s(R.string.quick_entry_action)).performClick()

        compose.onNodeWithText(s(R.string.confirm_reminder)).assertIsDisplayed()
        titleField().assertExists()
        // The editor shows the parsed title, which is the title save looks for below.
        compose.onNodeWithText("与 王总 开会").assertExists()
        // The sentence is parsed to tomorrow at 15:00 and to the meeting category.
        compose.onNodeWithText("${s(R.string.date_tomorrow)} · 15:00").assertIsDisplayed()
        compose.onNode(hasText(s(R.string.field_category)) and hasText(s(R.string.category_meeting))).assertIsDisplayed()

        val saved = save("与 王总 开会")
        // The trigger is tomorrow at 15:00 local time.
        assertEquals(LocalDate.now(zone).plusDays(1).atTime(15, 0).atZone(zone).toInstant(), saved.triggerTime)
        assertEquals(ReminderCategory.MEETING, saved.category)
        assertEquals(ReminderStatus.PENDING, saved.status)
        // eventually retries until the only alarm set for the new id is the primary one.
        eventually { alarmsFor(saved.id) == listOf(AlarmKind.PRIMARY.wireValue) }
        // Back on Today, which names the list the new reminder goes into.
        waitForText(s(R.string.added_to_schedule))
    }

    @Test
    fun blankQuickEntryOpensNoEditor() {
        // Fires an IME action on the empty quick-entry field.
        compose.onNodeWithText(s(R.string.quick_entry_hint)).performImeAction()
        compose.waitForIdle()
        // No confirm page opens, and the quick-entry field stays on screen.
        compose.onAllNodesWithText(s(R.string.confirm_reminder)).assertCountEquals(0)
        compose.onNodeWithText(s(R.string.quick_entry_hint)).assertIsDisplayed()
    }

    @Test
    fun newReminderNeedsTitle() {
        compose.onNodeWithContentDescription(s(R.string.action_add)).performClick()
        compose.onNodeWithText(s(R.string.new_reminder)).assertIsDisplayed()

        compose.onNodeWithText(s(R.string.save_reminder)).performClick()
        compose.onNodeWithText(s(R.string.title_required)).assertIsDisplayed()
        // The store still holds the 50 demo reminders, because the blank title blocked the save.
        assertEquals(50, stored().size)

        titleField().performTextInput("取快递")
        // The repeat field lies in the part of the form that the expand button opens.
        compose.onNodeWithContentDescription(s(R.string.action_expand_collapse)).performClick()
        compose.onNode(hasText(s(R.string.field_repeat))).performScrollTo().performClick()
        compose.onNodeWithText(s(R.string.repeat_daily)).performClick()
        val saved = save("取快递")
        assertEquals(RepeatRule.DAILY, saved.repeatRule)
        // One more than the 50 demo reminders.
        assertEquals(51, stored().size)
    }

    @Test
    fun editFromDetailChangesStoredReminder() {
        // A demo reminder; single requires exactly one reminder with this title.
        val original = stored().single { it.title == "开始产品周会" }
        compose.onNodeWithText(original.title).performClick()
        compose.onNodeWithText(s(R.string.action_edit)).performClick()
        compose.onNodeWithText(s(R.string.edit_reminder)).assertIsDisplayed()

        titleField().performTextReplacement("产品周会改期")
        val day = original.triggerTime.atZone(zone).toLocalDate()
        // Stepping forward before the 28th and back otherwise keeps newDay in the same month: the
        // 10th gives the 11th, and the 31st gives the 30th.
        val newDay = if (day.dayOfMonth < 28) day.plusDays(1) else day.minusDays(1)
        compose.onAllNodesWithContentDescription(s(R.string.action_choose_date))[0].performClick()
        // Day cells are found by their full date text in the Chinese locale.
        compose.onNodeWithText(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.CHINA).format(newDay)).performClick()
        compose.onNodeWithText(s(R.string.action_confirm)).performClick()
        compose.onAllNodesWithContentDescription(s(R.string.action_choose_time))[0].performClick()
        // Indexes 21 and 45 are expected to land on hour 21 and minute 45, the 21:45 that is
        // checked after saving.
        compose.onNodeWithContentDescription(s(R.string.time_picker_hour)).performScrollToIndex(21)
        compose.onNodeWithContentDescription(s(R.string.time_picker_minute)).performScrollToIndex(45)
        compose.onNodeWithText(s(R.string.action_confirm)).performClick()

        val saved = save("产品周会改期")
        // The id is unchanged, so the edit updated the reminder in place.
        assertEquals(original.id, saved.id)
        assertEquals(newDay.atTime(21, 45).atZone(zone).toInstant(), saved.triggerTime)
        waitForText(s(R.string.snackbar_saved))
    }

    @Test
    fun rescheduleOverdueKeepsItsId() {
        // Event and deadline use the minute-truncated time, but the trigger uses the untruncated
        // clock reading, so the reminder is already due when saved.
        val now = container.clock.now().truncatedTo(ChronoUnit.MINUTES)
        val overdue = Reminder(
            rawText = "复盘会议纪要", title = "复盘会议纪要", triggerTime = container.clock.now(),
            eventTime = now, deadlineTime = now.plusSeconds(7_200),
        )
        runBlocking { container.reminderCoordinator.save(overdue) }
        compose.waitForIdle()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(overdue.title))
        // The row may end under the composer, so it is clicked through its semantics action.
        compose.onNodeWithText(overdue.title).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText(s(R.string.reschedule_reminder)).performClick()
        titleField().assertExists()

        compose.onNodeWithText(s(R.string.save_reminder)).performClick()
        // Rescheduling keeps the id and makes the reminder pending again, so the test polls that
        // id's status.
        compose.waitUntil(10_000) { runBlocking { container.reminderRepository.findById(overdue.id)?.status == ReminderStatus.PENDING } }
        val rescheduled = runBlocking { container.reminderRepository.findById(overdue.id) }!!
        // The new trigger lies ahead of the clock.
        assertTrue(rescheduled.triggerTime.isAfter(container.clock.now()))
        // Only the trigger moves; the event and deadline times keep their values.
        assertEquals(overdue.eventTime to overdue.deadlineTime, rescheduled.eventTime to rescheduled.deadlineTime)
        // The 50 demo reminders plus this one: no copy was added.
        assertEquals(51, stored().size)
        waitForText(s(R.string.snackbar_saved))
    }

    @Test
    fun rescheduleArchivedStoresCopy() {
        val now = container.clock.now()
        val done = Reminder(
            rawText = "归档复盘", title = "归档复盘", triggerTime = now.minusSeconds(7_200),
            status = ReminderStatus.COMPLETED, completedAt = now.minusSeconds(3_600),
        )
        // Saved through the repository, so the completed status stays as given and the reminder
        // appears in records.
        runBlocking { container.reminderRepository.save(done) }
        compose.onNodeWithText(s(R.string.tab_my)).performClick()
        compose.onNodeWithText(s(R.string.records)).performClick()
        // The search narrows the records list to this reminder before its row is opened.
        compose.onNode(hasSetTextAction()).performTextInput("归档")
        compose.onNodeWithText(done.title).performClick()
        compose.onNodeWithText(s(R.string.reschedule_reminder)).performClick()
        titleField().assertExists()

        compose.onNodeWithText(s(R.string.save_reminder)).performClick()
        // The 50 demo reminders, the completed one and its copy.
        compose.waitUntil(10_000) { stored().size == 52 }
        // The copy is the reminder with the same title and a different id.
        val copy = stored().single { it.title == done.title && it.id != done.id }
        assertEquals(ReminderStatus.PENDING, copy.status)
        assertTrue(copy.triggerTime.isAfter(now))
        // The archived original stays completed.
        assertEquals(ReminderStatus.COMPLETED, runBlocking { container.reminderRepository.findById(done.id) }!!.status)
    }
}
