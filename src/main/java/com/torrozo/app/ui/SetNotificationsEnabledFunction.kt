/*
 * Forwards a Boolean unchanged to the view model's setNotificationsEnabled as a function value.
 */
package com.torrozo.app.ui

internal class SetNotificationsEnabledFunction(private val viewModel: TorroZoViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.setNotificationsEnabled(value)
}
