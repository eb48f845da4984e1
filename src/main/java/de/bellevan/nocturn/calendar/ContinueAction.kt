/*
 * Renders a text button that runs the continue callback, with a label that depends on whether the
 * observed shift list is empty.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import de.bellevan.nocturn.data.db.ShiftEntity

internal class ContinueAction(
    private val onContinue: () -> Unit,
    private val shifts: State<List<ShiftEntity>>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        TextButton(onClick = onContinue) {
            // Reading the state here recomposes the label whenever the shift list changes between
            // empty and non-empty.
            Text(text = if (shifts.value.isEmpty()) "Überspringen" else "Weiter")
        }
    }
}
