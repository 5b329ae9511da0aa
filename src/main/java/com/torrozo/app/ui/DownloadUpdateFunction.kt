/*
 * Exposes the view model's downloadUpdate as a plain no-argument function value.
 */
package com.torrozo.app.ui

internal class DownloadUpdateFunction(private val viewModel: TorroZoViewModel) : () -> Unit {
    override fun invoke() = viewModel.downloadUpdate()
}
