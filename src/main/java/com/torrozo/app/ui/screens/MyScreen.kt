/*
 * Draws a scrollable screen with a header and one card holding two tappable rows, one for records
 * and one for settings. The screen keeps no state of its own beyond the scroll position. Each row
 * only invokes the callback the caller passed in, so navigation is decided outside this screen.
 * Styling comes from shared components and the Material theme.
 */
package com.torrozo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torrozo.app.R
import com.torrozo.app.ui.components.LumeBackground
import com.torrozo.app.ui.components.PageHeader
import com.torrozo.app.ui.components.SettingsRow
import com.torrozo.app.ui.components.ThinDivider
import com.torrozo.app.ui.theme.lumeBlue

@Composable
fun MyScreen(
    onOpenRecords: () -> Unit,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LumeBackground(modifier) {
        // verticalScroll comes before padding, so the padding sits inside the scrolling content
        // and scrolls along with it instead of staying fixed around it.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 22.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            PageHeader(stringResource(R.string.my_heading), stringResource(R.string.product_name))
            // Zero shadow elevation keeps the card flat, while its rounded surface groups both
            // rows.
            Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 0.dp) {
                Column {
                    SettingsRow(stringResource(R.string.records), icon = Icons.Outlined.BarChart, iconTint = lumeBlue, onClick = onOpenRecords) {
                        // The chevron is decorative, so a null contentDescription keeps
                        // accessibility services from reading it aloud.
                        Icon(Icons.Outlined.ChevronRight, contentDescription = null)
                    }
                    ThinDivider()
                    // Unlike the records row, this icon takes its tint from the theme's
                    // onSurfaceVariant color.
                    SettingsRow(stringResource(R.string.settings), icon = Icons.Outlined.Settings, iconTint = MaterialTheme.colorScheme.onSurfaceVariant, onClick = onOpenSettings) {
                        Icon(Icons.Outlined.ChevronRight, contentDescription = null)
                    }
                }
            }
        }
    }
}
