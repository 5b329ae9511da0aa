/*
 * Wraps a lifecycle owner and its observer as the cleanup result that a Compose DisposableEffect
 * returns.
 */
package com.torrozo.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** LifecycleObserver를 LifecycleOwner에서 해제하는 DisposableEffectResult */
internal class OnDisposeEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, so the observer stops getting lifecycle events.
     */
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
