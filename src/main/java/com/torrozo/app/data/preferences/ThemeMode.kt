/*
 * Converts theme modes to and from stored strings; null or unknown strings give SYSTEM.
 */
package com.torrozo.app.data.preferences

enum class ThemeMode(val wireValue: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark");

    companion object {
        fun fromWireValue(value: String?): ThemeMode =
            entries.firstOrNull { it.wireValue == value } ?: SYSTEM
    }
}
