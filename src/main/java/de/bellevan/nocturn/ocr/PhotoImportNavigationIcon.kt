package de.bellevan.nocturn.ocr

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Navigation icon of the top bar; leaves the screen. */
@Composable
internal fun PhotoImportNavigationIcon(
    onBack: () -> Unit,
) {
    // The AutoMirrored arrow flips in right-to-left layouts; the icon carries no content
    // description.
    IconButton(onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
