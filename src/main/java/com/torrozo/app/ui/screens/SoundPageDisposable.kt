package com.torrozo.app.ui.screens

import android.media.Ringtone
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

// Stops the ringtone that is still playing when the sound page leaves the composition.
class SoundPageDisposable(
    private val activeRingtone: MutableState<Ringtone?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The state is read at dispose time; null means nothing is playing.
        activeRingtone.value?.stop()
    }
}
