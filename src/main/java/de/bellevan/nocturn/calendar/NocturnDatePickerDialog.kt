/*
 * Shows a modal date picker that starts on a given LocalDate and returns the chosen LocalDate
 * through onConfirm. The day goes in as UTC-midnight millis and is read back in UTC, so the
 * calendar day stays the same whatever the device zone.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

@Composable
fun NocturnDatePickerDialog(
    initialDate: LocalDate,
    onConfirm: (LocalDate) -> Unit,
    onDismiss: () -> Unit,
) {
    // The date picker works with UTC midnight millis.
    val utcZone = ZoneId.of("UTC")
    val initialMillis = initialDate.atStartOfDay(utcZone).toInstant().toEpochMilli()
    // Because the state is remembered, a new initialDate after the first composition does not
    // reset the selection.
    val state = rememberDatePickerState(initialSelectedDateMillis = initialMillis)

    // Neither button hides the dialog here, so the caller's callbacks must do that. If nothing is
    // selected, confirm falls back to initialMillis.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val pickedDate = Instant.ofEpochMilli(state.selectedDateMillis ?: initialMillis)
                    .atZone(utcZone)
                    .toLocalDate()
                onConfirm(pickedDate)
            }) {
                Text("OK")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Abbrechen")
            }
        },
    ) {
        DatePicker(state = state)
    }
}
