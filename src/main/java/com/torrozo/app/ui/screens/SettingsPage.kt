/*
 * Enumerates seven settings pages, with MAIN declared first and ABOUT last.
 */
package com.torrozo.app.ui.screens

enum class SettingsPage {
    MAIN,
    REMINDER_METHOD,
    IMPORTANT_RULE,
    NORMAL_RULE,
    SOUND,
    UPDATE,
    ABOUT,
}
