/*
 * Defines navigation route strings, including a detail pattern with two path arguments.
 */
package com.torrozo.app.ui

internal object Routes {
    const val TODAY = "today"
    const val SCHEDULE = "schedule"
    const val MY = "my"
    const val RECORDS = "records"
    const val SETTINGS = "settings"
    const val EDITOR = "editor"
    const val DETAIL = "reminder/{reminderId}/{archived}"

    /**
     * Fills the DETAIL pattern, so detail("a1") gives "reminder/a1/false".
     */
    fun detail(reminderId: String, archived: Boolean = false) =
        "reminder/$reminderId/$archived"
}
