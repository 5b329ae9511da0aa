/*
 * Turns a stored tag into an app language; SYSTEM has no tag, so only "system" selects it.
 */
package com.torrozo.app.data.preferences

enum class AppLanguage(val languageTag: String?) {
    SYSTEM(null),
    SIMPLIFIED_CHINESE("zh-Hans"),
    TRADITIONAL_CHINESE("zh-Hant"),
    ENGLISH("en");

    companion object {
        fun fromLanguageTag(value: String?): AppLanguage {
            if (value == "system") return SYSTEM
            // Null, empty and unmatched tags all give SIMPLIFIED_CHINESE.
            if (value.isNullOrEmpty()) return SIMPLIFIED_CHINESE
            return entries.firstOrNull { it.languageTag == value } ?: SIMPLIFIED_CHINESE
        }
    }
}
