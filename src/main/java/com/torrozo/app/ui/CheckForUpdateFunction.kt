/*
 * Wraps TorroZoViewModel.checkForUpdate as a no-argument function value for UI callbacks.
 */
package com.torrozo.app.ui

internal class CheckForUpdateFunction(private val viewModel: TorroZoViewModel) : () -> Unit {
    override fun invoke() = viewModel.checkForUpdate()
}
