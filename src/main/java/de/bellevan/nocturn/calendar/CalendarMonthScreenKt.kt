package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Asks which shift the user works on the first Friday from the start date, when several
 * positions in the rotation pattern still match. Confirming is only possible once a shift
 * has been picked.
 */
@Composable
private fun RotationFridayQueryDialog(
    state: RotationFridayQueryState,
    onConfirm: (shiftId: Long?) -> Unit,
    onDismiss: () -> Unit,
) {
    val pendingShiftId = remember { mutableStateOf<Long?>(null) }
    // Held with remember, so the pick survives recomposition but starts over at null whenever the
    // dialog leaves composition and is shown again.
    val pendingIsDropout = remember { mutableStateOf(false) }
    // Keyed on startDate so the Friday is recomputed only when the start date changes.
    val friday = remember(state.startDate) { nextFriday(state.startDate) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(pendingShiftId.value) },
                enabled = pendingIsDropout.value,
            ) { Text("Übernehmen") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Abbrechen") }
        },
        title = { Text("Rotationsmuster bestätigen") },
        text = {
            Column {
                Text(
                    "Mehrere Stellen im Muster passen noch zu deiner Antwort. " +
                        "Welche Schicht hast du am $friday?",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 12.dp),
                )
                // Any chip selection sets pendingIsDropout to true. That flag starts false and
                // gates the confirm button, so onConfirm cannot run until a shift has been picked.
                ShiftChipRow(
                    shifts = state.shiftOptions,
                    selected = pendingShiftId.value,
                    isDropout = pendingIsDropout.value,
                    onSelected = { id ->
                        pendingIsDropout.value = true
                        pendingShiftId.value = id
                    },
                    usageCounts = state.usageCounts,
                )
            }
        },
    )
}
