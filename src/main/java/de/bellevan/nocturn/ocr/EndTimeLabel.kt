package de.bellevan.nocturn.ocr

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Reads both states inside the composable, so changing either recomposes the label; hour 23,
 * minute 0 shows "Ende 23:00".
 */
internal class EndTimeLabel(
    private val endHourDelegate: MutableState<Int>,
    private val endMinuteDelegate: MutableState<Int>
) {
    // Button content showing the chosen end time as HH:MM
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "Ende %02d:%02d".format(
                endHourDelegate.value,
                endMinuteDelegate.value
            )
        )
    }
}
