/*
 * Builds the onboarding row for read access to contacts: the grant state, cached until refreshKey
 * changes, and a request lambda on the caller's launcher go to PermissionRow together with icon,
 * title and description.
 */
package de.bellevan.nocturn.onboarding

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cake
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat

@Composable
internal fun LazyItemScope.ContactsItem(
    context: Context,
    refreshKey: MutableIntState,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    val icon = Icons.Filled.Cake
    val description = "Um Geburtstage deiner Kontakte automatisch im Kalender anzuzeigen (mit Namen " +
        "und, falls vorhanden, Kontaktbild). Die Daten verlassen dein Gerät nicht."

    val granted = remember(refreshKey.intValue) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    }
    // Only READ_CONTACTS is requested; the launcher's result map is not read here, so the row
    // reflects a new grant only after the caller bumps refreshKey.
    val onRequest = remember(launcher) {
        { launcher.launch(arrayOf(Manifest.permission.READ_CONTACTS)) }
    }
    PermissionRow(icon, "Kontakte", description, granted, onRequest)
}
