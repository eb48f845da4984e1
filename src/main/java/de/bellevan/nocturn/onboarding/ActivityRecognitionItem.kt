/*
 * Builds the onboarding row for the activity recognition permission: it checks whether the
 * permission is held, wraps a single-permission request on the caller's shared launcher, and hands
 * both to PermissionRow. The check is cached, so the row only changes after the caller alters
 * refreshKey, for example once the launcher reports back.
 */
package de.bellevan.nocturn.onboarding

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat

@Composable
internal fun LazyItemScope.ActivityRecognitionItem(
    context: Context,
    refreshKey: MutableIntState,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    val icon = Icons.Filled.DirectionsRun
    val description =
        "Für die Aufsteh-Erkennung über den Schrittzähler des Geräts, falls keine Smartwatch " +
            "mit Health Connect verbunden ist. Die Bewegungserkennung über Beschleunigungs-/Gyroskop-Sensor " +
            "braucht keine Berechtigung."

    // Keyed on the int value, so a change such as 3 to 4 re-runs the permission check; otherwise
    // the cached result stays.
    val granted = remember(refreshKey.intValue) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) ==
            PackageManager.PERMISSION_GRANTED
    }
    val onRequest = remember(launcher) {
        { launcher.launch(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION)) }
    }
    PermissionRow(icon, "Aktivitätserkennung (Bewegung)", description, granted, onRequest)
}
