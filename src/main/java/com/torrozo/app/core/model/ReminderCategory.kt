/*
 * Maps each reminder category to its wire string. fromWireValue searches the entries for an exact,
 * case-sensitive match and returns OTHER for anything unmatched instead of throwing.
 */
package com.torrozo.app.core.model

enum class ReminderCategory(val wireValue: String) {
    MEETING("meeting"),
    WORK("work"),
    BUSINESS_TRIP("businessTrip"),
    TRAVEL("travel"),
    APPOINTMENT("appointment"),
    FINANCE("finance"),
    HEALTH("health"),
    LEARNING("learning"),
    SHOPPING("shopping"),
    HOUSEHOLD("household"),
    PERSONAL("personal"),
    OTHER("other");

    companion object {
        fun fromWireValue(value: String): ReminderCategory =
            entries.firstOrNull { it.wireValue == value } ?: OTHER
    }
}
