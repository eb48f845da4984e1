/*
 * Shows a Health Connect row for the step-read permission, but only when the Health Connect SDK is
 * available on the device. Availability is checked once, when the composable first enters
 * composition. The grant status is state that an effect fills asynchronously, and the effect
 * reruns whenever the refresh key changes. The row's button requests the permission through the
 * caller's launcher.
 */
package de.bellevan.nocturn.onboarding

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.health.connect.client.HealthConnectClient
import de.bellevan.nocturn.monitoring.READ_STEPS_PERMISSION

@Composable
fun LazyItemScope.HealthConnectPermissionItem(
    context: Context,
    healthConnectLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    refreshKey: MutableIntState,
) {
    val healthConnectAvailable = remember {
        HealthConnectClient.getSdkStatus(context) ==
            HealthConnectClient.SDK_AVAILABLE
    }
    // Starts as false, so the row shows the permission as missing until the first query finishes.
    val healthConnectGranted = remember { mutableStateOf(false) }

    LaunchedEffect(refreshKey.intValue, healthConnectAvailable) {
        if (!healthConnectAvailable) return@LaunchedEffect
        // Any failure of the query counts as an empty grant set, so an error shows the permission
        // as missing instead of crashing.
        healthConnectGranted.value = runCatching {
            HealthConnectClient.getOrCreate(context)
                .permissionController
                .getGrantedPermissions()
        }.getOrDefault(emptySet())
            .contains(READ_STEPS_PERMISSION)
    }

    if (!healthConnectAvailable) return

    PermissionRow(
        icon = Icons.Filled.Favorite,
        title = "Health Connect",
        description = "Für die Aufsteh-Erkennung über Schrittdaten, z. B. von einer Smartwatch.",
        granted = healthConnectGranted.value,
        onGrantClick = {
            healthConnectLauncher.launch(setOf(READ_STEPS_PERMISSION))
        },
    )
}
