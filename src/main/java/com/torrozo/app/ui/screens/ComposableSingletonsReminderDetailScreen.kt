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
internal object `ComposableSingletons$ReminderDetailScreenKt` {
	/**
	 * Each lambda captures no state, so one instance is built once and handed back on every call.
	 * Strings and colors are still read when it is composed, so locale and theme changes show up.
	 */
	private var reminderDetailsTitle: @Composable () -> Unit = {
		Text(stringResource(R.string.reminder_details))
	}
	private var backIcon: @Composable () -> Unit = {
		Icon(Icons.AutoMirrored.Outlined.ArrowBack, stringResource(R.string.action_back))
	}
	/**
	 * Uses the error color, matching the cancel confirm text, so both read as the same action.
	 */
	private var cancelReminderIcon: @Composable () -> Unit = {
		Icon(Icons.Outlined.DeleteOutline, stringResource(R.string.cancel_reminder),
			tint = MaterialTheme.colorScheme.error)
	}
	/**
	 * The RowScope receiver lets these lambdas fill Row-based slots such as button content.
	 */
	private var completeConfirmButtonText: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.action_confirm))
	}
	private var completeDismissButtonText: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.action_cancel))
	}
	private var completeConfirmTitle: @Composable () -> Unit = {
		Text(stringResource(R.string.complete_confirm_title))
	}
	private var cancelConfirmButtonText: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.action_confirm),
			color = MaterialTheme.colorScheme.error)
	}
	/**
	 * Same body as completeDismissButtonText but a separate instance, so either can change alone.
	 */
	private var cancelDismissButtonText: @Composable RowScope.() -> Unit = {
		Text(stringResource(R.string.action_cancel))
	}
	private var cancelReminderTitle: @Composable () -> Unit = {
		Text(stringResource(R.string.cancel_reminder))
	}
	private var cancelReminderMessage: @Composable () -> Unit = {
		Text(stringResource(R.string.cancel_reminder_message))
	}
	/**
	 * The icon has no content description because the text beside it already labels the button for
	 * accessibility. The spacer sets a 7dp gap between them.
	 */
	private var rescheduleButtonContent: @Composable RowScope.() -> Unit = {
		Icon(Icons.Outlined.Refresh, null)
		Spacer(Modifier.size(7.dp))
		Text(stringResource(R.string.reschedule_reminder))
	}

	/**
	 * The JVM name is fixed here rather than taken from the Kotlin name, so renaming the function
	 * leaves the binary name unchanged.
	 */
	@JvmName(name = "getLambda\$_955763086\$app_release")
	internal fun `getLambda$_955763086`(): @Composable () -> Unit {
		return reminderDetailsTitle
	}

	@JvmName(name = "getLambda\$1585018642\$app_release")
	internal fun `getLambda$1585018642`(): @Composable () -> Unit {
		return backIcon
	}

	@JvmName(name = "getLambda\$_1545713148\$app_release")
	internal fun `getLambda$_1545713148`(): @Composable () -> Unit {
		return cancelReminderIcon
	}

	@JvmName(name = "getLambda\$_670643526\$app_release")
	internal fun `getLambda$_670643526`(): @Composable RowScope.() -> Unit {
		return completeConfirmButtonText
	}

	@JvmName(name = "getLambda\$_672477892\$app_release")
	internal fun `getLambda$_672477892`(): @Composable RowScope.() -> Unit {
		return completeDismissButtonText
	}

	@JvmName(name = "getLambda\$_1018961919\$app_release")
	internal fun `getLambda$_1018961919`(): @Composable () -> Unit {
		return completeConfirmTitle
	}

	@JvmName(name = "getLambda\$_671503773\$app_release")
	internal fun `getLambda$_671503773`(): @Composable RowScope.() -> Unit {
		return cancelConfirmButtonText
	}

	@JvmName(name = "getLambda\$1860637797\$app_release")
	internal fun `getLambda$1860637797`(): @Composable RowScope.() -> Unit {
		return cancelDismissButtonText
	}

	@JvmName(name = "getLambda\$_398030358\$app_release")
	internal fun `getLambda$_398030358`(): @Composable () -> Unit {
		return cancelReminderTitle
	}

	@JvmName(name = "getLambda\$868040427\$app_release")
	internal fun `getLambda$868040427`(): @Composable () -> Unit {
		return cancelReminderMessage
	}

	@JvmName(name = "getLambda\$1028700894\$app_release")
	internal fun `getLambda$1028700894`(): @Composable RowScope.() -> Unit {
		return rescheduleButtonContent
	}
}
