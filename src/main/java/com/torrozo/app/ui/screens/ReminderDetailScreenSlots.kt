/*
 * Holds the fixed composable pieces that the reminder detail screen passes into slots. These are
 * the top bar title and back icon, the texts for the complete and cancel confirmations, and the
 * reschedule button content. The RowScope receivers are not used inside the bodies; they exist so
 * the lambdas match button content slots, which is what the UnusedReceiverParameter suppression
 * covers.
 */
package com.torrozo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.torrozo.app.R

// Shared composable lambdas used by the reminder detail screen.
@Suppress("UnusedReceiverParameter")
internal object ReminderDetailScreenSlots {
	/**
	 * Each lambda captures no state, so one instance is built once and handed back on every call.
	 * Strings and colors are still read when it is composed, so locale and theme changes show up.
	 */
	val reminderDetailsTitle: @Composable () -> Unit = {
		Text(stringResource(R.string.reminder_details))
	}
	/**
	 * The back icon carries a content description because, unlike the reschedule icon, it has no
	 * text beside it.
	 */
	val backIcon: @Composable () -> Unit = {
		Icon(Icons.AutoMirrored.Outlined.ArrowBack, stringResource(R.string.action_back))
	}
	/**
	 * Uses the error color, matching the cancel confirm text, so both read as the same action.
	 */
	val cancelReminderIcon: @Composable () -> Unit = {
		Icon(Icons.Outlined.DeleteOutline, stringResource(R.string.cancel_reminder),
			tint = MaterialTheme.colorScheme.error)
	}
	/**
	 * The RowScope receiver lets these lambdas fill Row-based slots such as button content.
	 */
	val completeConfirmButtonText: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.action_confirm))
	}
	/**
	 * This is the dismiss text of the completion confirmation and leaves the reminder unchanged.
	 */
	val completeDismissButtonText: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.action_cancel))
	}
	/**
	 * Title of the completion confirmation, paired with the confirm and dismiss texts above.
	 */
	val completeConfirmTitle: @Composable () -> Unit = {
		Text(stringResource(R.string.complete_confirm_title))
	}
	/**
	 * This is the only button text given the error color, matching cancelReminderIcon, so the
	 * destructive confirmation stands out.
	 */
	val cancelConfirmButtonText: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.action_confirm),
			color = MaterialTheme.colorScheme.error)
	}
	/**
	 * Same body as completeDismissButtonText but a separate instance, so either can change alone.
	 */
	val cancelDismissButtonText: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.action_cancel))
	}
	/**
	 * The same string serves as the description of cancelReminderIcon, so the dialog title names
	 * the action the icon started.
	 */
	val cancelReminderTitle: @Composable () -> Unit = {
		Text(stringResource(R.string.cancel_reminder))
	}
	/**
	 * The body text for the cancel confirmation, shown between its title and its buttons.
	 */
	val cancelReminderMessage: @Composable () -> Unit = {
		Text(stringResource(R.string.cancel_reminder_message))
	}
	/**
	 * The icon has no content description because the text beside it already labels the button for
	 * accessibility. The spacer sets a 7dp gap between them.
	 */
	val rescheduleButtonContent: @Composable RowScope.() -> Unit = {
		Icon(Icons.Outlined.Refresh, null)
		Spacer(Modifier.size(7.dp))
		Text(stringResource(R.string.reschedule_reminder))
	}
}
