/*
 * Holds one composable lambda that draws a Material 3 Snackbar for the given SnackbarData. It uses
 * 20dp rounded corners, 20dp horizontal and 12dp vertical padding, surface-based container and
 * content colors, and the primary color for the action.
 */
package com.torrozo.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object TorroZoAppSlots {
    /**
     * Colors are read from MaterialTheme at composition, so they follow the theme around each call
     * site.
     */
    val snackbarLambda: @Composable (SnackbarData) -> Unit =
        { snackbarData ->
            Snackbar(
                snackbarData = snackbarData,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                shape = RoundedCornerShape(20.dp),
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.onSurface,
                actionColor = MaterialTheme.colorScheme.primary,
                actionContentColor = MaterialTheme.colorScheme.primary,
                dismissActionContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
}
