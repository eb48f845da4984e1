/*
 * Shows a row for the coarse location permission. It reads the current grant with
 * checkSelfPermission and requests the permission through the caller's multi-permission launcher.
 * The launcher's result is not read here, so the displayed status updates only when the refresh
 * key changes and the remembered check runs again.
 */
package de.bellevan.nocturn.onboarding

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat

@Composable
fun LazyItemScope.LocationPermissionItem(
    context: Context,
    runtimePermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    refreshKey: MutableIntState,
) {
    // Wird bei jeder Änderung des Screen-Refresh-Keys neu geprüft.
    val granted = remember(refreshKey.intValue) {
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
    }

    PermissionRow(
        icon = Icons.Filled.LocationOn,
        title = "Standort (ungefähr)",
        description = "Für die Wetteranzeige im Uhr-Homescreen-Widget. Es wird nur die letzte bekannte, ungefähre Position genutzt, keine aktive GPS-Ortung.",
        granted = granted,
        onGrantClick = {
            runtimePermissionLauncher.launch(
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
            )
        },
    )
}
