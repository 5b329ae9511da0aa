/*
 * Holds one reminder's editor field values as an immutable value, with a default for every field
 * except triggerTime, which callers must always supply.
 */
package com.torrozo.app.ui

import com.torrozo.app.core.model.ReminderCategory
import com.torrozo.app.core.model.ReminderImportance
import com.torrozo.app.core.model.RepeatRule
import java.time.Instant

/**
 * Every property is a val, so changing a field means building a new instance, for example with
 * copy, and equality compares all twelve fields.
 */
data class ReminderEditorState(
    val mode: ReminderEditorMode = ReminderEditorMode.NEW,
    val editingId: String? = null,
    val rawText: String = "",
    val title: String = "",
    val triggerTime: Instant,
    val eventTime: Instant? = null,
    val deadlineTime: Instant? = null,
    val category: ReminderCategory = ReminderCategory.OTHER,
    val importance: ReminderImportance = ReminderImportance.NORMAL,
    val location: String = "",
    val remindBeforeMinutes: Int = 0,
    val repeatRule: RepeatRule = RepeatRule.NONE
)
