/*
 * Stores the app's user settings in a Preferences DataStore and exposes them as a stream of
 * AppSettings. Each setter writes one or two keys inside a DataStore edit, clamping numbers first,
 * and each write makes the settings flow emit again. Reads go through settingsFrom, which fills
 * absent keys with defaults and then applies normalized(). Key names are defined only in Keys, so
 * renaming one leaves previously saved values unread.
 */
package com.torrozo.app.data.preferences

import android.content.Context

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import java.io.IOException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class DataStoreAppSettingsRepository(context: Context) : AppSettingsRepository {
    private val dataStore = context.applicationContext.torroZoDataStore

    override val settings: Flow<AppSettings> = dataStore.data
        .catch { exception ->
            // Unreadable storage falls back to defaults; anything else propagates.
            if (exception is IOException) {
                // Emitting empty preferences makes settingsFrom build all-default settings, such
                // as notificationsEnabled true and snoozeMinutes 10.
                emit(emptyPreferences())
            } else {
                throw exception
            }
        }
        .map { preferences -> settingsFrom(preferences) }

    override suspend fun setNotificationsEnabled(enabled: Boolean) {
        update(Keys.notificationsEnabled, enabled)
    }

    override suspend fun setThemeMode(mode: ThemeMode) {
        update(Keys.themeMode, mode.wireValue)
    }

    override suspend fun setLanguage(language: AppLanguage) {
        // A null language tag is stored as the literal "system", so reading it back relies on
        // AppLanguage.fromLanguageTag accepting that string.
        update(Keys.language, language.languageTag ?: "system")
    }

    override suspend fun setSound(sound: ReminderSound) {
        update(Keys.sound, sound.wireValue)
    }

    override suspend fun setSnoozeMinutes(minutes: Int) {
        // Clamped to 1..60, so 0 is saved as 1 and 90 as 60.
        update(Keys.snoozeMinutes, minutes.coerceIn(1, 60))
    }

    override suspend fun setNormalNagRule(count: Int, intervalMinutes: Int) {
        // Both values are written in one edit, so readers never see a new count paired with an old
        // interval; the count is kept to 1..5 and the interval to 1..60.
        dataStore.edit { preferences ->
            preferences[Keys.normalNagCount] = count.coerceIn(1, 5)
            preferences[Keys.normalNagInterval] = intervalMinutes.coerceIn(1, 60)
        }
    }

    override suspend fun setImportantNagRule(count: Int, intervalMinutes: Int) {
        dataStore.edit { preferences ->
            preferences[Keys.importantNagCount] = count.coerceIn(1, 5)
            preferences[Keys.importantNagInterval] = intervalMinutes.coerceIn(1, 60)
        }
    }

    /**
     * Clearing removes every key, so the next emission is built entirely from the defaults in
     * settingsFrom.
     */
    override suspend fun reset() {
        dataStore.edit { preferences -> preferences.clear() }
    }

    /**
     * The shared type parameter makes a Boolean key accept only a Boolean and an Int key only an
     * Int.
     */
    private suspend fun <T> update(key: Preferences.Key<T>, value: T) {
        dataStore.edit { preferences -> preferences[key] = value }
    }

    /**
     * Missing keys get defaults before normalized() runs: normal reminders nag once at a 5-minute
     * interval, and important ones 5 times at 5-minute intervals.
     */
    private fun settingsFrom(values: Preferences): AppSettings =
        AppSettings(
            notificationsEnabled = values[Keys.notificationsEnabled] ?: true,
            themeMode = ThemeMode.fromWireValue(values[Keys.themeMode]),
            language = AppLanguage.fromLanguageTag(values[Keys.language]),
            sound = ReminderSound.fromWireValue(values[Keys.sound]),
            snoozeMinutes = values[Keys.snoozeMinutes] ?: 10,
            normalNagCount = values[Keys.normalNagCount] ?: 1,
            normalNagIntervalMinutes = values[Keys.normalNagInterval] ?: 5,
            importantNagCount = values[Keys.importantNagCount] ?: 5,
            importantNagIntervalMinutes = values[Keys.importantNagInterval] ?: 5
        ).normalized()

    private object Keys {
        val notificationsEnabled = booleanPreferencesKey("notifications_enabled")
        val themeMode = stringPreferencesKey("theme_mode")
        val language = stringPreferencesKey("language")
        val sound = stringPreferencesKey("sound")
        val snoozeMinutes = intPreferencesKey("snooze_minutes")
        val normalNagCount = intPreferencesKey("normal_nag_count")
        val normalNagInterval = intPreferencesKey("normal_nag_interval_minutes")
        val importantNagCount = intPreferencesKey("important_nag_count")
        val importantNagInterval = intPreferencesKey("important_nag_interval_minutes")
    }
}
