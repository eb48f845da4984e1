/*
 * Shows a back arrow that calls onBack, but only outside the first run.
 */
package de.bellevan.nocturn.onboarding

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun PermissionsScreenBackButton(
    isFirstRun: Boolean,
    onBack: () -> Unit,
) {
    // On the first run nothing is composed at all, leaving no back action here.
    if (!isFirstRun) {
        IconButton(onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
        }
    }
}
