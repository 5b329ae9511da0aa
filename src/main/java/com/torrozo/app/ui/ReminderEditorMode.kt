/*
 * Lists the five modes a reminder editor can be in.
 */
package com.torrozo.app.ui

enum class ReminderEditorMode {
    NEW,
    QUICK_CONFIRM,
    EDIT,
    RESCHEDULE_CURRENT,
    RESCHEDULE_COPY
}
