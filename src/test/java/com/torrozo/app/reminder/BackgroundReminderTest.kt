/*
 * Drives the reminder flow end to end inside the Robolectric app. Reminders are written straight
 * to the repository, and alarms are fired either by broadcasting to ReminderAlarmReceiver or by
 * sending the scheduler's own PendingIntent. Results are read back from the repository, the shadow
 * AlarmManager and the shadow NotificationManager. Background work finishes off the test thread,
 * so most checks go through eventually.
 */
package com.torrozo.app.reminder

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.torrozo.app.R
import com.torrozo.app.TorroZoApplication
import com.torrozo.app.alarmsFor
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.eventually
import com.torrozo.app.startedApp
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Alarms, notifications, their actions and device events, through the receivers the manifest names. */
@RunWith(RobolectricTestRunner::class)
class BackgroundReminderTest {
    private lateinit var app: TorroZoApplication
    /**
     * These are getters rather than initialized fields because app is assigned only in start.
     */
    private val repository get() = app.container.reminderRepository
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun start() {
        app = startedApp()
        // Every test here expects notifications to be posted, so the notification permission is
        // granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Some tests change settings, such as turning notifications off, so each test ends by
     * resetting them.
     */
    @After
    fun resetSettings() = runBlocking { app.container.settingsRepository.reset() }

    /**
     * Saves straight to the repository without arming any alarm, which is why r4 has none until
     * boot.
     */
    private fun store(id: String, trigger: Instant, status: ReminderStatus, importance: ReminderImportance = ReminderImportance.NORMAL, nagCount: Int = 0, deadline: Instant? = null) =
        Reminder(id = id, rawText = "带上护照", title = "带上护照 $id", triggerTime = trigger, status = status, importance = importance, nagCount = nagCount, deadlineTime = deadline)
            .also { runBlocking { repository.save(it) } }

    /**
     * Carries the same extras an armed alarm does, so the receiver handles it as a real firing of
     * that kind.
     */
    private fun fire(id: String, kind: AlarmKind) {
        app.sendBroadcast(
            Intent(app, ReminderAlarmReceiver::class.java)
                .setAction(ReminderAlarmReceiver.ACTION_FIRE)
                .putExtra(ReminderAlarmReceiver.EXTRA_REMINDER_ID, id)
                .putExtra(ReminderAlarmReceiver.EXTRA_ALARM_KIND, kind.wireValue),
        )
    }

    private fun stored(id: String) = runBlocking { repository.findById(id)!! }

    /**
     * Notifications are matched by their title extra, which store sets to the fixed text plus the
     * id.
     */
    private fun notificationFor(id: String) = notifications.allNotifications.firstOrNull { it.extras.getString("android.title") == "带上护照 $id" }

    @Test
    fun dueAlarmFromTheSchedulerPostsTheNotificationAndSchedulesANag() {
        val reminder = store("r1", Instant.now().plus(Duration.ofHours(1)), ReminderStatus.PENDING)
        runBlocking { app.container.reminderCoordinator.save(reminder) }
        // Saving a future reminder through the coordinator arms only its primary alarm.
        assertEquals(listOf("primary"), alarmsFor("r1"))
        // Time passes: the stored trigger is now due, and the scheduler's own broadcast fires.
        store("r1", Instant.now().minusSeconds(5), ReminderStatus.PENDING)
        val alarm = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms
            .first { shadowOf(it.operation).savedIntent.data?.pathSegments?.first() == "r1" }
        // Sending the alarm's own PendingIntent exercises the intent the scheduler built rather
        // than the one fire builds.
        alarm.operation!!.send()
        eventually { stored("r1").status == ReminderStatus.TRIGGERED && "nag" in alarmsFor("r1") }
        val posted = notificationFor("r1")!!
        // The order complete, snooze, stop is what the action indexes 0, 1 and 2 below depend on.
        assertEquals(
            listOf(R.string.action_complete, R.string.action_snooze, R.string.action_stop).map(app::getString),
            posted.actions.map { it.title.toString() },
        )
    }

    @Test
    fun nagAlarmsCountUpAndStopAtTheRulesCount() {
        // The important rule nags 5 times: the fourth nag schedules another, the fifth does not.
        store("r2", Instant.now().minusSeconds(60), ReminderStatus.TRIGGERED, ReminderImportance.IMPORTANT, nagCount = 3)
        fire("r2", AlarmKind.NAG)
        eventually { stored("r2").nagCount == 4 && "nag" in alarmsFor("r2") }
        // Cancelling the nag armed by the fourth firing means any alarm seen afterwards can only
        // come from the fifth.
        app.container.alarmScheduler.cancel("r2")
        fire("r2", AlarmKind.NAG)
        eventually { stored("r2").nagCount == 5 }
        assertTrue(alarmsFor("r2").isEmpty())
    }

    @Test
    fun importanceToggledWhileNaggingKeepsTheNag() {
        store("r6", Instant.now().minusSeconds(60), ReminderStatus.PENDING)
        fire("r6", AlarmKind.PRIMARY)
        // The primary firing puts the reminder into nagging before its importance changes.
        eventually { "nag" in alarmsFor("r6") }
        runBlocking { app.container.reminderCoordinator.toggleImportance("r6") }
        // After the toggle, the only alarm left is still the nag.
        assertEquals(listOf("nag"), alarmsFor("r6"))
    }

    @Test
    fun reminderPastItsWindowGoesOverdueAndItsNotificationGoes() {
        // The reminder has already triggered and is two hours past its trigger, so it is outside
        // its window when the primary alarm fires.
        val reminder = store("r3", Instant.now().minus(Duration.ofHours(2)), ReminderStatus.TRIGGERED)
        // Publishing directly gives the firing a notification to remove.
        runBlocking { app.container.notificationPublisher.publish(reminder, app.container.settingsRepository.settings.first()) }
        assertTrue(notificationFor("r3") != null)
        fire("r3", AlarmKind.PRIMARY)
        eventually { stored("r3").status == ReminderStatus.OVERDUE && notificationFor("r3") == null }
    }

    @Test
    fun notificationActionsCompleteSnoozeAndStopTheirReminder() {
        // A trigger one minute in the past makes each primary firing due at once.
        val due = Instant.now().minusSeconds(60)
        listOf("c", "s", "t").forEach { id ->
            store(id, due, ReminderStatus.PENDING, ReminderImportance.IMPORTANT)
            fire(id, AlarmKind.PRIMARY)
            eventually { notificationFor(id) != null }
        }
        notificationFor("c")!!.actions[0].actionIntent.send()
        notificationFor("s")!!.actions[1].actionIntent.send()
        notificationFor("t")!!.actions[2].actionIntent.send()
        eventually {
            stored("c").status == ReminderStatus.COMPLETED && stored("s").status == ReminderStatus.PENDING &&
                stored("t").status == ReminderStatus.ACKNOWLEDGED
        }
        // Snooze moves the trigger to now plus the ten default snooze minutes and re-arms it.
        val snoozedFor = Duration.between(Instant.now(), stored("s").triggerTime).toMinutes()
        // toMinutes truncates, and time passes after the snooze, so a ten-minute snooze reads as 9
        // or 10.
        assertTrue("snoozed for $snoozedFor min", snoozedFor in 9..10)
        assertEquals(listOf("primary"), alarmsFor("s"))
        // Complete and stop leave no alarm behind.
        assertTrue(alarmsFor("t").isEmpty() && alarmsFor("c").isEmpty())
        eventually { listOf("c", "s", "t").all { notificationFor(it) == null } }
    }

    @Test
    fun bootRearmsTheAlarmsOfFutureReminders() {
        store("r4", Instant.now().plus(Duration.ofHours(3)), ReminderStatus.PENDING)
        // A reminder nagging now keeps its next nag and its deadline still ahead.
        store("r7", Instant.now().minusSeconds(60), ReminderStatus.TRIGGERED, deadline = Instant.now().plus(Duration.ofHours(1)))
        assertTrue(alarmsFor("r4").isEmpty())
        // setClass makes the boot broadcast explicit, so it reaches DeviceEventReceiver.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, DeviceEventReceiver::class.java))
        // The list is sorted because only which alarms r7 has is checked, not the order the shadow
        // lists them in.
        eventually { alarmsFor("r4") == listOf("primary") && alarmsFor("r7").sorted() == listOf("deadline", "nag") }
    }

    @Test
    fun notificationsTurnedOffPostNothing() {
        runBlocking { app.container.settingsRepository.setNotificationsEnabled(false) }
        store("r5", Instant.now().minusSeconds(30), ReminderStatus.PENDING)
        // Calling the coordinator directly, not by broadcast, means the result is in place when
        // runBlocking returns, so no polling is needed.
        runBlocking { app.container.reminderCoordinator.onAlarm("r5", AlarmKind.PRIMARY) }
        // With notifications off, the alarm leaves the status PENDING and posts nothing.
        assertEquals(ReminderStatus.PENDING, stored("r5").status)
        assertEquals(null, notificationFor("r5"))
    }

    @Test
    fun demoRemindersAreStoredOnceNotTwice() {
        // startedApp already waited for seeding, so all 50 demo reminders are stored.
        assertEquals(50, runBlocking { repository.getAll().size })
        runBlocking { app.container.demoReminderSeeder.seedIfNeeded() }
        // Without its flag, the seeder finds demo-50, the last one, stored and saves nothing again.
        app.getSharedPreferences("torrozo_demo_data", Context.MODE_PRIVATE).edit().clear().commit()
        runBlocking { app.container.demoReminderSeeder.seedIfNeeded() }
        assertEquals(50, runBlocking { repository.getAll().size })
    }
}
