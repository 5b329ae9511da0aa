/*
 * Pairs a route with an integer label and selected and unselected icons.
 */
package com.torrozo.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class TopLevelDestination(
    val route: String,
    val label: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
)
