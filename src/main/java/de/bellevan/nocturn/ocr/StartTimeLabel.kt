package de.bellevan.nocturn.ocr

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Reads both states inside the composable, so changing either recomposes the label; hour 7, minute
 * 5 shows "Start 07:05".
 */
internal class StartTimeLabel(
    private val startHourDelegate: MutableState<Int>,
    private val startMinuteDelegate: MutableState<Int>
) {
    // Button content showing the chosen start time as HH:MM
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "Start %02d:%02d".format(
                startHourDelegate.value,
                startMinuteDelegate.value
            )
        )
    }
}
