/*
 * Maps each alarm kind to its string form and back; null or unknown strings become PRIMARY.
 */
package com.torrozo.app.reminder

enum class AlarmKind(val wireValue: String) {
    PRIMARY("primary"),
    NAG("nag"),
    DEADLINE("deadline");

    companion object {
        fun fromWireValue(value: String?): AlarmKind =
            entries.firstOrNull { it.wireValue == value } ?: PRIMARY
    }
}
