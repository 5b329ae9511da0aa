/*
 * Exposes the view model's installDownloadedUpdate as a plain no-argument function value.
 */
package com.torrozo.app.ui

internal class InstallDownloadedUpdateFunction(private val viewModel: TorroZoViewModel) : () -> Unit {
    override fun invoke() = viewModel.installDownloadedUpdate()
}
