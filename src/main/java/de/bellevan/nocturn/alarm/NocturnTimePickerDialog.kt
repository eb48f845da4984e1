/*
 * Shows a 24-hour time picker in a dialog, starting at the given hour and minute.
 */
package de.bellevan.nocturn.alarm

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable

/** 24-Stunden-Uhrzeitauswahl als Dialog; [onConfirm] erhält Stunde und Minute. */
@Composable
fun NocturnTimePickerDialog(
    initialHour: Int,
    initialMinute: Int,
    onConfirm: (hour: Int, minute: Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // The picker keeps the user's edits in this state; confirm reads hour and minute at the moment
    // of the tap.
    val state = rememberTimePickerState(initialHour, initialMinute, is24Hour = true)
    // Confirming does not close the dialog itself, so callers hide it in onConfirm; tapping
    // outside and Abbrechen both go to onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(state.hour, state.minute) }) { Text("OK") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Abbrechen") }
        },
        text = { TimePicker(state = state) },
    )
}
