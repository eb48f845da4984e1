package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

// Always strictly after [date]: a Friday yields the Friday of the following week.
private fun nextFriday(date: LocalDate): LocalDate {
    val dow = date.dayOfWeek.value // 1 = Mon ... 7 = Sun
    // Adding 7 before the modulo keeps the result in 0..6 for any weekday. Example: Saturday (6)
    // gives (5 - 6 + 7) % 7 = 6 days ahead.
    val delta = (5 - dow + 7) % 7
    // A delta of 0 means the date is already a Friday, so a full week is added to stay strictly
    // after it.
    return date.plusDays(if (delta == 0) 7L else delta.toLong())
}

@Composable
private fun RotationDurationDialog(
    rotationName: String,
    startDate: LocalDate,
    onPickMonths: (Int) -> Unit,
    onDismiss: () -> Unit
) {
    // The confirm slot stays empty because tapping a duration option is itself the confirmation.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Abbrechen")
            }
        },
        title = {
            Text("„$rotationName“ ab $startDate anwenden")
        },
        text = {
            Column {
                Text(
                    "Wie lange soll die Rotation ab diesem Tag in den Kalender eingetragen " +
                            "werden?",
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
                ROTATION_DURATION_OPTIONS.forEach { (label, months) ->
                    val onClick = remember(onPickMonths, months) { { onPickMonths(months) } }
                    TextButton(
                        onClick = onClick,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(label)
                    }
                }
            }
        }
    )
}
