package com.torrozo.app.ui.components

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.flow.FlowCollector

// Maps the selected wheel index to its value and gives haptic feedback on each change.
internal class NumberWheelCollector(
    private val onSelectionChanged: (Int) -> Unit,
    private val values: IntRange,
    private val haptic: HapticFeedback,
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        // The emitted value is an index into values: over 5..9, index 0 gives 5 and index 3 gives
        // 8.
        onSelectionChanged(values.first + value)
        // Runs on every emission, after the callback.
        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
}
