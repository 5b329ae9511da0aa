/*
 * Adapts the view model's setImportantNagRule to a function value taking two Int values.
 */
package com.torrozo.app.ui

internal class SetImportantNagRuleFunction(private val viewModel: TorroZoViewModel) : (Int, Int) -> Unit {
    override fun invoke(interval: Int, count: Int) = viewModel.setImportantNagRule(count, interval)
}
