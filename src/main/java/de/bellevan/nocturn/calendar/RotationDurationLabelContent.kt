package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/** Start-aligned label of a duration option in the rotation duration dialog. */
@Composable
private fun RotationDurationLabelContent(label: String) {
    // Filling the width is what lets TextAlign.Start take effect inside a wider parent.
    Text(label, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Start)
}
