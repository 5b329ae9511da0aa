/*
 * Holds one reminder category with an integer count, as an immutable data class.
 */
package com.torrozo.app.ui.screens

import com.torrozo.app.core.model.ReminderCategory

data class CategoryDistribution(
    val category: ReminderCategory,
    val count: Int,
)
