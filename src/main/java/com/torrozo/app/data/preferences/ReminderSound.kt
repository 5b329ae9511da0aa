/*
 * Maps reminder sounds to stored strings and back, and also reads several extra names for the same
 * four sounds.
 */
package com.torrozo.app.data.preferences

enum class ReminderSound(val wireValue: String) {
    SYSTEM_NOTIFICATION("systemNotification"),
    SYSTEM_RINGTONE("systemRingtone"),
    SYSTEM_ALARM("systemAlarm"),
    SILENT("silent");

    companion object {
        /**
         * "gentle" and "alert" become SYSTEM_NOTIFICATION, "bell" becomes SYSTEM_RINGTONE and
         * "chime" becomes SYSTEM_ALARM; null or unknown values give SYSTEM_NOTIFICATION.
         */
        fun fromWireValue(value: String?): ReminderSound =
            when (value) {
                "systemDefault", "gentle", "alert", "systemNotification" -> SYSTEM_NOTIFICATION
                "bell", "systemRingtone" -> SYSTEM_RINGTONE
                "chime", "systemAlarm" -> SYSTEM_ALARM
                "silent" -> SILENT
                else -> SYSTEM_NOTIFICATION
            }
    }
}
