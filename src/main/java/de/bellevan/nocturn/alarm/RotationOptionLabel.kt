package de.bellevan.nocturn.alarm

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Button content for a rotation option; the selected option is prefixed with a check mark.
@Composable
internal fun RowScope.RotationOptionLabel(
    selected: Boolean,
    option: RotationOption,
) {
    val label = option.label
    // Selection changes the text itself, so the label's width differs between states.
    Text(text = if (selected) "\u2713 $label" else label)
}
