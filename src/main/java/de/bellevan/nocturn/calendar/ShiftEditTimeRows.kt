package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// Card content of the shift edit dialog: start and end time rows that open their pickers.
internal class ShiftEditTimeRows(
    private val startHour: MutableState<Int>,
    private val startMinute: MutableState<Int>,
    private val showStartPicker: MutableState<Boolean>,
    private val endHour: MutableState<Int>,
    private val endMinute: MutableState<Int>,
    private val showEndPicker: MutableState<Boolean>
) {
    /**
     * Reading the state values inside this composable makes both labels update whenever a picker
     * changes the hour or minute.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Zero-padded to two digits, so hour 7 and minute 5 read "07:05".
            val startTimeLabel = "%02d:%02d".format(startHour.value, startMinute.value)
            // Tapping only raises the flag that shows the picker. This row never clears it.
            ShiftFormRow(
                label = "Start",
                value = startTimeLabel,
                onClick = { showStartPicker.value = true },
                false
            )
            val endTimeLabel = "%02d:%02d".format(endHour.value, endMinute.value)
            ShiftFormRow(
                label = "Ende",
                value = endTimeLabel,
                onClick = { showEndPicker.value = true },
                false
            )
        }
    }
}
