/*
 * Builds the onboarding row for the camera permission by checking the current grant, wrapping a
 * camera-only request on the shared launcher and passing both to PermissionRow; the grant is
 * re-read only when refreshKey changes.
 */
package de.bellevan.nocturn.onboarding

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat

@Composable
internal fun LazyItemScope.CameraItem(
    context: Context,
    refreshKey: MutableIntState,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    val icon = Icons.Filled.CameraAlt
    val description = "Für den Foto-Import von Stundenplan/Schichtplan per Texterkennung."

    val granted = remember(refreshKey.intValue) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }
    // The lambda is remembered per launcher instance, so recompositions hand PermissionRow the
    // same callback object.
    val onRequest = remember(launcher) {
        { launcher.launch(arrayOf(Manifest.permission.CAMERA)) }
    }
    PermissionRow(icon, "Kamera", description, granted, onRequest)
}
