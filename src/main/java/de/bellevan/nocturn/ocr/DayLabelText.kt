package de.bellevan.nocturn.ocr

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Selection is fixed at construction, so toggling the check mark needs a new instance.
 */
internal class DayLabelText(
    private val selected: Boolean,
    private val dayLabel: String
) {
    // Day button content, prefixed with a check mark when the day is selected
    val content: @Composable RowScope.() -> Unit = {
        Text(text = if (selected) "✓ " + dayLabel else dayLabel)
    }
}
