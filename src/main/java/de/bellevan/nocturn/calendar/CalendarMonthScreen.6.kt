package de.bellevan.nocturn.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun HolidayLegendRow(color: Color, text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty 12 dp box with a circular background draws a solid dot in the legend colour.
        Box(
            modifier = Modifier
                .size(12.dp)
                .background(color, shape = CircleShape)
        )
        Text(
            text = text,
            modifier = Modifier.padding(start = 12.dp),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Offers four entry kinds. A back press, a tap outside and "Schließen" all lead to the same
 * onDismiss.
 */
@Composable
fun AddEntryTypeDialog(
    onPickAppointment: () -> Unit,
    onPickTask: () -> Unit,
    onPickShift: () -> Unit,
    onPickRotation: () -> Unit,
    onDismiss: () -> Unit
) {
    // The confirm slot is left empty because each option below acts as its own confirmation.
    // Picking an option only calls its callback, so the caller has to hide the dialog itself.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Schließen") }
        },
        title = { Text("Neu anlegen") },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Was möchtest du anlegen?",
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
                // Full width makes each option tappable across the whole dialog row, not just on
                // its label.
                TextButton(
                    onClick = onPickAppointment,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Termin") }
                TextButton(
                    onClick = onPickTask,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Aufgabe") }
                TextButton(
                    onClick = onPickShift,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Schicht") }
                TextButton(
                    onClick = onPickRotation,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Dienstplan (Rotation)") }
            }
        }
    )
}
