/*
 * Recurrence choices with wire strings, matched exactly and case-sensitively. An unknown string
 * decodes to NONE, which makes Reminder.isRecurring false.
 */
package com.torrozo.app.core.model

enum class RepeatRule(val wireValue: String) {
    NONE("none"),
    DAILY("daily"),
    WEEKLY("weekly"),
    MONTHLY("monthly"),
    WEEKDAYS("weekdays"),
    WEEKENDS("weekends"),
    BIWEEKLY("biweekly"),
    YEARLY("yearly"),
    SMART_SKIP_HOLIDAYS("smartSkipHolidays");

    companion object {
        fun fromWireValue(value: String): RepeatRule =
            entries.firstOrNull { it.wireValue == value } ?: NONE
    }
}
