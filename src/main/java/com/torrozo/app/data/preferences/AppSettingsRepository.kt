/*
 * Contract for reading settings as a flow and changing them through suspending calls, one setting
 * per call or a nag rule's count and interval together.
 */
package com.torrozo.app.data.preferences

import kotlinx.coroutines.flow.Flow

interface AppSettingsRepository {
    val settings: Flow<AppSettings>

    suspend fun setNotificationsEnabled(enabled: Boolean)

    suspend fun setThemeMode(mode: ThemeMode)

    suspend fun setLanguage(language: AppLanguage)

    suspend fun setSound(sound: ReminderSound)

    suspend fun setSnoozeMinutes(minutes: Int)

    suspend fun setNormalNagRule(count: Int, intervalMinutes: Int)

    suspend fun setImportantNagRule(count: Int, intervalMinutes: Int)

    suspend fun reset()
}
