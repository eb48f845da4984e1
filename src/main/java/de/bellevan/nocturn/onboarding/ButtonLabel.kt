/*
 * Picks the button caption: "Weiter" on the first run, and "Fertig" otherwise.
 */
package de.bellevan.nocturn.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ButtonLabel(isFirstRun: Boolean) {
    Text(if (isFirstRun) "Weiter" else "Fertig")
}
