package de.bellevan.nocturn.ocr

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import de.bellevan.nocturn.calendar.SHIFT_COLOR_PALETTE

/**
 * This holds no state of its own. Every field is a MutableState owned by the caller, which reads
 * the edited values back.
 */
@Composable
fun ScheduleRowEditDialogContent(
    isStudentMode: Boolean,
    label: MutableState<String>,
    colorArgb: MutableState<Int>,
    showStartPicker: MutableState<Boolean>,
    startHour: MutableState<Int>,
    startMinute: MutableState<Int>,
    showEndPicker: MutableState<Boolean>,
    endHour: MutableState<Int>,
    endMinute: MutableState<Int>,
    weekday: MutableState<Int>,
) {
    Column {
        OutlinedTextField(
            value = label.value,
            onValueChange = { label.value = it },
            label = { Text("Bezeichnung") },
            singleLine = true
        )

        Row(
            modifier = Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Taps store the palette colour as an ARGB Int.
            for (c in SHIFT_COLOR_PALETTE) {
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .background(c, CircleShape)
                        .clickable { colorArgb.value = c.toArgb() }
                )
            }
        }

        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // This only sets the flag to true. Showing the picker and resetting the flag happen
            // outside this function.
            OutlinedButton(onClick = { showStartPicker.value = true }) {
                // Hours and minutes are zero-padded to two digits, so hour 7 and minute 5 show as
                // "Start 07:05". The values are shown as given, with no range check.
                Text("Start ${startHour.value.toString().padStart(2, '0')}:${startMinute.value.toString().padStart(2, '0')}")
            }
            OutlinedButton(onClick = { showEndPicker.value = true }) {
                Text("Ende ${endHour.value.toString().padStart(2, '0')}:${endMinute.value.toString().padStart(2, '0')}")
            }
        }

        // Outside student mode, weekday is never changed here.
        if (isStudentMode) {
            Text(
                text = "Wochentag",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 16.dp, bottom = 4.dp)
            )
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // weekday holds the 0-based index into WEEKDAY_LABELS. The chosen day is marked
                // only by bold text.
                WEEKDAY_LABELS.forEachIndexed { i, wd ->
                    OutlinedButton(onClick = { weekday.value = i }) {
                        Text(
                            text = wd,
                            fontWeight = if (weekday.value == i) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }
    }
}
