/*
 * Each test builds what it needs from the Robolectric application context: enum lookups need
 * nothing, the Room test opens its own in-memory database, and the settings test uses the
 * DataStore repository, which it resets before and after.
 */
package com.torrozo.app.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.torrozo.app.core.model.Reminder
import com.torrozo.app.core.model.ReminderCategory
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.core.model.ReminderStatus
import com.torrozo.app.core.model.RepeatRule
import com.torrozo.app.data.local.TorroZoDatabase
import com.torrozo.app.data.preferences.AppLanguage
import com.torrozo.app.data.preferences.AppSettings
import com.torrozo.app.data.preferences.DataStoreAppSettingsRepository
import com.torrozo.app.data.preferences.ReminderSound
import com.torrozo.app.data.preferences.ThemeMode
import com.torrozo.app.reminder.AlarmKind
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the data layer: wire values, the Room round trip and the stored settings. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun unknownWireValuesFallBackToEachEnumsDefault() {
        // Wire values match case-sensitively, so "businessTrip" parses while "BusinessTrip" falls
        // back to OTHER.
        assertEquals(ReminderCategory.BUSINESS_TRIP, ReminderCategory.fromWireValue("businessTrip"))
        assertEquals(ReminderCategory.OTHER, ReminderCategory.fromWireValue("BusinessTrip"))
        assertEquals(ReminderImportance.NORMAL, ReminderImportance.fromWireValue("urgent"))
        // An empty string counts as unknown, like any other unmatched value.
        assertEquals(ReminderStatus.PENDING, ReminderStatus.fromWireValue(""))
        assertEquals(RepeatRule.NONE, RepeatRule.fromWireValue("hourly"))
        assertEquals(AlarmKind.PRIMARY, AlarmKind.fromWireValue(null))
        assertEquals(ThemeMode.SYSTEM, ThemeMode.fromWireValue("sepia"))
        assertEquals(ReminderSound.SYSTEM_RINGTONE, ReminderSound.fromWireValue("bell"))
        // For ReminderSound, null and an unknown value land on different defaults. For
        // AppLanguage, null and an unknown tag both give Simplified Chinese, while "system" gives
        // SYSTEM.
        assertEquals(ReminderSound.SYSTEM_NOTIFICATION, ReminderSound.fromWireValue(null))
        assertEquals(AppLanguage.SYSTEM, AppLanguage.fromLanguageTag("system"))
        assertEquals(AppLanguage.SIMPLIFIED_CHINESE, AppLanguage.fromLanguageTag(null))
        assertEquals(AppLanguage.SIMPLIFIED_CHINESE, AppLanguage.fromLanguageTag("fr"))
    }

    @Test
    fun remindersRoundTripThroughRoomAndChangeStatusKeepsTimestamps() = runBlocking {
        // An in-memory database starts empty and is discarded on close, so no files need cleaning
        // up.
        val database = Room.inMemoryDatabaseBuilder(context, TorroZoDatabase::class.java).build()
        val repository = RoomReminderRepository(database.reminderDao())
        // Every field is set away from its default, so the equality check after the round trip
        // covers each stored column.
        val reminder = Reminder(
            id = "a1",
            rawText = "周五前交报告",
            title = "交报告",
            triggerTime = Instant.ofEpochMilli(1_000),
            eventTime = Instant.ofEpochMilli(2_000),
            deadlineTime = Instant.ofEpochMilli(3_000),
            category = ReminderCategory.WORK,
            importance = ReminderImportance.IMPORTANT,
            status = ReminderStatus.TRIGGERED,
            nagCount = 2,
            createdAt = Instant.ofEpochMilli(10),
            updatedAt = Instant.ofEpochMilli(20),
            location = "公司",
            remindBeforeMinutes = 15,
            repeatRule = RepeatRule.WEEKDAYS,
        )
        repository.save(reminder)
        // The copy read back must compare equal to the one that was saved.
        assertEquals(reminder, repository.findById("a1"))

        // Two status changes in order: acknowledged at 500 ms, then completed at 900 ms.
        repository.changeStatus("a1", ReminderStatus.ACKNOWLEDGED, Instant.ofEpochMilli(500))
        repository.changeStatus("a1", ReminderStatus.COMPLETED, Instant.ofEpochMilli(900))
        val changed = repository.findById("a1")!!
        assertEquals(ReminderStatus.COMPLETED, changed.status)
        // The acknowledgement time it wasn't given again stays; each status set its own.
        assertEquals(Instant.ofEpochMilli(500), changed.acknowledgedAt)
        assertEquals(Instant.ofEpochMilli(900), changed.completedAt)
        // updatedAt follows the latest change at 900 ms, not the stored 20 ms.
        assertEquals(Instant.ofEpochMilli(900), changed.updatedAt)
        database.close()
    }

    @Test
    fun normalizedClampsEveryNumberIntoItsRange() {
        // Every number is outside its range: 0 and -3 are too low, 9 and 90 are too high.
        val normalized = AppSettings(
            snoozeMinutes = 0,
            normalNagCount = 9,
            normalNagIntervalMinutes = 90,
            importantNagCount = 0,
            importantNagIntervalMinutes = -3,
            themeMode = ThemeMode.DARK,
        ).normalized()
        // Traced: snooze 0 becomes 1, normal count 9 becomes 5, normal interval 90 becomes 60,
        // important count 0 becomes 1 and important interval -3 becomes 1; the theme is not a
        // number and passes through unchanged.
        assertEquals(AppSettings(snoozeMinutes = 1, normalNagCount = 5, normalNagIntervalMinutes = 60, importantNagCount = 1, importantNagIntervalMinutes = 1, themeMode = ThemeMode.DARK), normalized)
    }

    @Test
    fun storedSettingsStartAtDefaultsClampWritesAndReset() = runBlocking {
        val repository = DataStoreAppSettingsRepository(context)
        // Resetting first keeps the defaults check from depending on anything an earlier test
        // stored.
        repository.reset()
        assertEquals(AppSettings(), repository.settings.first())
        // 90 is above the snooze range and is stored as 60.
        repository.setSnoozeMinutes(90)
        // Count 7 is stored as 5 and interval 0 as 1, the same bounds that normalized applies.
        repository.setNormalNagRule(count = 7, intervalMinutes = 0)
        repository.setLanguage(AppLanguage.SYSTEM)
        repository.setSound(ReminderSound.SILENT)
        val stored = repository.settings.first()
        assertEquals(60, stored.snoozeMinutes)
        assertEquals(5 to 1, stored.normalNagCount to stored.normalNagIntervalMinutes)
        assertEquals(AppLanguage.SYSTEM, stored.language)
        assertEquals(ReminderSound.SILENT, stored.sound)
        // Reset returns every setting to the AppSettings defaults, including the language and the
        // sound set above.
        repository.reset()
        assertEquals(AppSettings(), repository.settings.first())
    }
}
