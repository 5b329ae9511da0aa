/*
 * Lifecycle statuses with wire strings. An unrecognised string decodes to PENDING, so a bad value
 * reads back as scheduled rather than throwing.
 */
package com.torrozo.app.core.model

enum class ReminderStatus(val wireValue: String) {
    PENDING("pending"),
    READY("ready"),
    TRIGGERED("triggered"),
    OVERDUE("overdue"),
    ACKNOWLEDGED("acknowledged"),
    COMPLETED("completed"),
    CANCELLED("cancelled");

    companion object {
        fun fromWireValue(value: String): ReminderStatus =
            entries.firstOrNull { it.wireValue == value } ?: PENDING
    }
}
