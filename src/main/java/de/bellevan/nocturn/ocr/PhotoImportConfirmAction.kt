package de.bellevan.nocturn.ocr

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Confirm button — shown only while there are rows. */
@Composable
internal fun RowScope.PhotoImportConfirmAction(viewModel: PhotoImportViewModel) {
    if (viewModel.rows.isNotEmpty()) {
        // Keyed on viewModel, so recompositions reuse one click lambda and a new one is built only
        // for another view model.
        val onConfirm = remember(viewModel) {
            {
                viewModel.confirmImport()
                // Makes the lambda return Unit whatever confirmImport returns.
                Unit
            }
        }
        IconButton(onConfirm) {
            Icon(Icons.Default.Check, contentDescription = null)
        }
    }
}
