/*
 * Forwards an Int minute count unchanged to the view model's setSnoozeMinutes.
 */
package com.torrozo.app.ui

internal class SetSnoozeMinutesFunction(private val viewModel: TorroZoViewModel) : (Int) -> Unit {
    override fun invoke(value: Int) = viewModel.setSnoozeMinutes(value)
}
