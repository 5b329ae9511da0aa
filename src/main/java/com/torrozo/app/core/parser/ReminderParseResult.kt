/*
 * Immutable value holding raw text plus a title, a required trigger time, optional event and
 * deadline times, category, importance, lead minutes and optional location.
 */
package com.torrozo.app.core.parser

import com.torrozo.app.core.model.ReminderCategory
import com.torrozo.app.core.model.ReminderImportance
import java.time.ZonedDateTime

data class ReminderParseResult(
    val rawText: String,
    val title: String,
    val triggerTime: ZonedDateTime,
    val eventTime: ZonedDateTime?,
    val deadlineTime: ZonedDateTime?,
    val category: ReminderCategory,
    val importance: ReminderImportance,
    val remindBeforeMinutes: Int,
    val location: String?,
)
