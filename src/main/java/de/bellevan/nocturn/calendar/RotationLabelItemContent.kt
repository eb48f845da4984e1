package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/**
 * Adds one full-width, centered grid cell per rotation label.
 *
 * @param items The labels to show, one per cell.
 */
fun LazyGridScope.rotationLabelItems(
    items: List<String>,
) {
    // No key is given, so cells are keyed by position; duplicate labels are allowed, and an empty
    // list adds no cells.
    items(items) {
        // Center alignment only shows because the text fills the cell width.
        Text(
            text = it,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
