/*
 * Holds every user setting with its default; normalized() returns a copy with the snooze and nag
 * values clamped into their allowed ranges.
 */
package com.torrozo.app.data.preferences

data class AppSettings(
    val notificationsEnabled: Boolean = true,
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val language: AppLanguage = AppLanguage.SIMPLIFIED_CHINESE,
    val sound: ReminderSound = ReminderSound.SYSTEM_NOTIFICATION,
    val snoozeMinutes: Int = 10,
    val normalNagCount: Int = 1,
    val normalNagIntervalMinutes: Int = 5,
    val importantNagCount: Int = 5,
    val importantNagIntervalMinutes: Int = 5
) {
    /**
     * Clamps snooze and both intervals to 1..60 minutes and both nag counts to 1..5, so
     * snoozeMinutes 0 becomes 1 and a count of 9 becomes 5.
     */
    fun normalized(): AppSettings =
        copy(
            snoozeMinutes = snoozeMinutes.coerceIn(1, 60),
            normalNagCount = normalNagCount.coerceIn(1, 5),
            normalNagIntervalMinutes = normalNagIntervalMinutes.coerceIn(1, 60),
            importantNagCount = importantNagCount.coerceIn(1, 5),
            importantNagIntervalMinutes = importantNagIntervalMinutes.coerceIn(1, 60)
        )
}
