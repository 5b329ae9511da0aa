/*
 * Holds the button labels and titles that the date and time picker dialogs pass into their slots.
 * Each lambda reads its string resource when it is composed, so a locale change shows up the next
 * time a dialog is drawn. The date and time labels point at the same string resources but are kept
 * as separate values.
 */
package com.torrozo.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.torrozo.app.R

// Shared button labels and titles used by the date and time pickers.
object LumeDateTimePickersSlots {
    /**
     * The RowScope receiver means these labels are invoked inside a row, such as a button's
     * content.
     */
    internal val datePickerConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_confirm))
    }

    internal val datePickerCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    /**
     * Takes no RowScope receiver because it fills a title slot, not a button's content.
     */
    internal val datePickerTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.action_choose_date))
    }

    /**
     * Repeats the confirm and cancel labels above as separate values, so editing one pair leaves
     * the other unchanged.
     */
    internal val timePickerConfirmLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_confirm))
    }

    internal val timePickerCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel))
    }

    /**
     * Passed straight to AlertDialog's title slot, which takes a plain composable lambda.
     */
    internal val timePickerTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.action_choose_time))
    }
}
