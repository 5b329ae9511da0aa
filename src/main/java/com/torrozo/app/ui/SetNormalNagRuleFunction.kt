/*
 * Adapts the view model's setNormalNagRule to a function value taking two Int values.
 */
package com.torrozo.app.ui

internal class SetNormalNagRuleFunction(private val viewModel: TorroZoViewModel) : (Int, Int) -> Unit {
    override fun invoke(interval: Int, count: Int) = viewModel.setNormalNagRule(count, interval)
}
