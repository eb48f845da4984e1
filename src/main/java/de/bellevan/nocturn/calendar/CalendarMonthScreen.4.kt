package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Dialog für [RotationTodayShiftQueryState]: fragt, welche Schicht am
 * Starttag der Rotation gilt. Vorgewählt ist keine Schicht.
 */
@Composable
private fun RotationTodayShiftQueryDialog(
    state: RotationTodayShiftQueryState,
    onConfirm: (Long?) -> Unit,
    onDismiss: () -> Unit
) {
    // `selected` wird erst durch einen Tap auf einen Chip true und aktiviert
    // damit den Bestätigen-Button; `selectedShiftId` allein kann `null` als
    // Antwort nicht von "noch nichts gewählt" unterscheiden.
    var selected by remember { mutableStateOf(false) }
    // remember has no key, so the choice survives recompositions even if `state` changes. It
    // resets only when the dialog leaves composition.
    var selectedShiftId by remember { mutableStateOf<Long?>(null) }
    // Back or an outside tap calls only onDismiss. Confirming hands over the current id, which is
    // null only if the tapped chip gave null.
    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            androidx.compose.material3.TextButton(
                onClick = { onConfirm(selectedShiftId) },
                enabled = selected
            ) { Text("Vorschau zeigen") }
        },
        dismissButton = {
            androidx.compose.material3.TextButton(onClick = onDismiss) { Text("Abbrechen") }
        },
        title = { Text("Wo stehst du in \u201e${state.rotation.name}\u201c?") },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Diese Rotation wiederholt sich über mehr als eine Woche — " +
                        "damit sie ab ${state.startDate} richtig weiterläuft, " +
                        "sag uns kurz, welche Schicht an diesem Tag gilt.",
                    modifier = Modifier.padding(bottom = 12.dp),
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = "Welche Schicht hast du am ${state.startDate}?",
                    style = MaterialTheme.typography.labelLarge
                )
                // Passes both `selectedShiftId` and `selected`, since null alone cannot mark a
                // chip as chosen.
                ShiftChipRow(
                    state.shiftOptions,
                    selectedShiftId,
                    selected,
                    {
                        // Both flags are set on every tap, so choosing a chip whose id is null
                        // still counts as an answer and enables confirmation.
                        selected = true
                        selectedShiftId = it
                    },
                    state.usageCounts
                )
            }
        }
    )
}
