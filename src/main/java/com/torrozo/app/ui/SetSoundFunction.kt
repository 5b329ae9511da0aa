/*
 * Forwards the chosen ReminderSound to the view model's setSound as a one-argument function value.
 */
package com.torrozo.app.ui

import com.torrozo.app.data.preferences.ReminderSound

internal class SetSoundFunction(private val viewModel: TorroZoViewModel) : (ReminderSound) -> Unit {
    override fun invoke(value: ReminderSound) = viewModel.setSound(value)
}
