package com.torrozo.app.ui.components

import androidx.compose.runtime.Composable

// Shared composable content used by the Lume components; this one renders nothing.
object LumeComponentsSlots {
    /**
     * Empty slot content: invoking it emits no UI, for any parameter that requires a composable
     * lambda.
     */
    internal val emptyContent: @Composable () -> Unit = {}
}
