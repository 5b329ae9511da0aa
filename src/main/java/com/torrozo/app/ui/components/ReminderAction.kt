/*
 * Defines four reminder actions: complete, snooze, stop and send.
 */
package com.torrozo.app.ui.components

enum class ReminderAction {
    COMPLETE,
    SNOOZE,
    STOP,
    SEND
}
