/*
 * Shows a short hint in a column, asking the user to tap the calendar start day for the given
 * rotation.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.RotationHint(
    rotation: RotationOption,
) {
    // The German text puts the rotation's name in low-high quotes and uses 12 dp padding on all
    // sides.
    Text(
        "Tippe auf den Starttag für „${rotation.name}“ im Kalender.",
        modifier = Modifier.padding(12.dp),
        style = MaterialTheme.typography.bodySmall,
    )
}
