/*
 * Offers three filter choices, declared in the order ALL, IMPORTANT, then NORMAL.
 */
package com.torrozo.app.ui.screens

enum class ScheduleFilter { ALL, IMPORTANT, NORMAL }
