package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Explanation asking for the date of the next occurrence of the shift in
 * [state], naming its rotation and shift label.
 */
@Composable
private fun RotationNextOccurrenceTextContent(state: RotationNextOccurrenceQueryState) {
    // Rotation name and shift label sit inside German quotation marks. The start inset is twice
    // the end inset.
    Text(
        "Um genau bestimmen zu können, wo du dich in „${state.rotation.name}“ befindest, " +
            "müssen wir wissen: Wann ist deine nächste Schicht „${state.shiftLabel}“?",
        modifier = Modifier.padding(start = 24.dp, top = 16.dp, end = 12.dp, bottom = 12.dp),
        style = MaterialTheme.typography.bodySmall,
    )
}
