/*
 * Builds a Compose dialog that creates or edits one lesson on a given weekday for a job and passes
 * a finished LessonEntity to onConfirm. Each field starts from the existing entity or from
 * defaults (08:00, 45 minutes, offsets 0) and lives in remembered state. The text fields, palette
 * swatches and two NocturnTimePickerDialog instances change that state, and each picker is shown
 * by its own flag. Only on Save is the end time turned back into a duration and the offset texts
 * parsed, keeping the existing id or 0 for a new row.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp

import de.bellevan.nocturn.alarm.NocturnTimePickerDialog
import de.bellevan.nocturn.data.db.LessonEntity

@Composable
fun LessonEditDialog(
    jobId: Long,
    weekday: Int,
    existing: LessonEntity?,
    onConfirm: (LessonEntity) -> Unit,
    onDismiss: () -> Unit,
) {
    // State is remembered without keys, so it is seeded from existing only on first composition; a
    // different existing passed later leaves these values untouched.
    var name by remember { mutableStateOf(existing?.name ?: "") }
    var colorArgb by remember { mutableStateOf(existing?.colorArgb ?: DEFAULT_SHIFT_COLOR_ARGB) }
    var startHour by remember { mutableStateOf(existing?.startHour ?: 8) }
    var startMinute by remember { mutableStateOf(existing?.startMinute ?: 0) }
    // The end time is derived from start plus duration and wraps past midnight, e.g. 08:00 + 45
    // gives 525 minutes, so 8:45; 23:30 + 60 gives 1470, so hour 24 % 24 = 0 and 00:30.
    var endHour by remember {
        val defaultStart = existing?.startHour ?: 8
        val defaultStartMin = existing?.startMinute ?: 0
        val defaultDuration = existing?.durationMinutes ?: 45
        val endMin = (defaultStart * 60 + defaultStartMin + defaultDuration)
        mutableStateOf((endMin / 60) % 24)
    }
    // Repeats the same sum separately to get the minute part of the derived end.
    var endMinute by remember {
        val defaultStart = existing?.startHour ?: 8
        val defaultStartMin = existing?.startMinute ?: 0
        val defaultDuration = existing?.durationMinutes ?: 45
        val endMin = (defaultStart * 60 + defaultStartMin + defaultDuration)
        mutableStateOf(endMin % 60)
    }
    var showStartPicker by remember { mutableStateOf(false) }
    var showEndPicker by remember { mutableStateOf(false) }
    // Offsets are held as text so a field can be empty while typing; they become numbers only on
    // Save.
    var earliestWakeOffsetText by remember {
        mutableStateOf((existing?.earliestWakeOffsetMinutes ?: 0).toString())
    }
    var latestWakeupOffsetText by remember {
        mutableStateOf((existing?.latestWakeupOffsetMinutes ?: 0).toString())
    }

    // Save is enabled only for a non-blank name, which is stored trimmed. Empty or unparsable
    // offset text becomes 0, and latest is capped at earliest, e.g. earliest 30 and latest 45
    // store 30.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val durationMinutes =
                        (endHour * 60 + endMinute) - (startHour * 60 + startMinute)
                    val normalizedDuration = if (durationMinutes <= 0) {
                        // Ende ==/vor Beginn: normalisiert auf 1 Tag weiter.
                        durationMinutes + 24 * 60
                    } else {
                        // A positive difference is kept as is, e.g. 08:00 to 08:45 gives 45; 22:00
                        // to 06:00 gives -960 + 1440 = 480, and equal start and end give a full
                        // 1440.
                        durationMinutes
                    }
                    val earliest = earliestWakeOffsetText.toIntOrNull() ?: 0
                    val latest = (latestWakeupOffsetText.toIntOrNull() ?: 0)
                        .coerceAtMost(earliest)
                    onConfirm(
                        LessonEntity(
                            id = existing?.id ?: 0L,
                            jobId = jobId,
                            weekday = weekday,
                            name = name.trim(),
                            colorArgb = colorArgb,
                            startHour = startHour,
                            startMinute = startMinute,
                            durationMinutes = normalizedDuration,
                            earliestWakeOffsetMinutes = earliest,
                            latestWakeupOffsetMinutes = latest,
                        )
                    )
                },
                enabled = name.isNotBlank(),
            ) { Text("Speichern") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Abbrechen") }
        },
        title = {
            Text(if (existing == null) "Neue Unterrichtsstunde" else "Unterrichtsstunde bearbeiten")
        },
        text = {
            Column {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Name (z.B. Deutsch, Mathe)") },
                    singleLine = true,
                )
                Row(
                    modifier = Modifier.padding(top = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A swatch counts as selected by comparing ARGB ints, so a stored colour not
                    // in the palette leaves every swatch unselected until one is tapped.
                    SHIFT_COLOR_PALETTE.forEach { color ->
                        ColorSwatch(
                            color = color,
                            selected = color.toArgb() == colorArgb,
                            onClick = { colorArgb = color.toArgb() },
                        )
                    }
                }
                Row(
                    modifier = Modifier.padding(top = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The buttons only set flags; the picker dialogs themselves are composed after
                    // the AlertDialog.
                    OutlinedButton(onClick = { showStartPicker = true }) {
                        Text("Start %02d:%02d".format(startHour, startMinute))
                    }
                    OutlinedButton(onClick = { showEndPicker = true }) {
                        Text("Ende %02d:%02d".format(endHour, endMinute))
                    }
                }
                Text(
                    "Weckzeit-Abstand vor der ersten Stunde des Tages (0 = " +
                        "genau zu Stundenbeginn)",
                    modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Only digits pass the filter, so no minus sign can be entered and offsets
                    // stay non-negative; a digit string too long for Int still fails to parse and
                    // is saved as 0.
                    OutlinedTextField(
                        value = earliestWakeOffsetText,
                        onValueChange = { earliestWakeOffsetText = it.filter { c -> c.isDigit() } },
                        modifier = Modifier.weight(1f),
                        label = { Text("Fruheste (Min.)") },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = latestWakeupOffsetText,
                        onValueChange = { latestWakeupOffsetText = it.filter { c -> c.isDigit() } },
                        modifier = Modifier.weight(1f),
                        label = { Text("Letzte (Min.)") },
                        singleLine = true,
                    )
                }
            }
        },
    )

    // Confirm writes hour and minute together and closes the picker; dismiss only closes it and
    // keeps the previous time.
    if (showStartPicker) {
        NocturnTimePickerDialog(
            initialHour = startHour,
            initialMinute = startMinute,
            onConfirm = { hour, minute ->
                startHour = hour
                startMinute = minute
                showStartPicker = false
            },
            onDismiss = { showStartPicker = false },
        )
    }
    if (showEndPicker) {
        // The end picker sets the end time freely, even before the start, because the duration is
        // worked out and normalised only when Save is pressed.
        NocturnTimePickerDialog(
            initialHour = endHour,
            initialMinute = endMinute,
            onConfirm = { hour, minute ->
                endHour = hour
                endMinute = minute
                showEndPicker = false
            },
            onDismiss = { showEndPicker = false },
        )
    }
}
