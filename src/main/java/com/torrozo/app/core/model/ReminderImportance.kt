/*
 * Two importance levels with wire strings, where any unmatched string decodes to NORMAL.
 */
package com.torrozo.app.core.model

enum class ReminderImportance(val wireValue: String) {
    NORMAL("normal"),
    IMPORTANT("important");

    companion object {
        fun fromWireValue(value: String): ReminderImportance =
            entries.firstOrNull { it.wireValue == value } ?: NORMAL
    }
}
