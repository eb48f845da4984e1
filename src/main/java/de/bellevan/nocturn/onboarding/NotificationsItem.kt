/*
 * Builds the onboarding row for posting notifications: it caches whether POST_NOTIFICATIONS is
 * granted until refreshKey changes, and gives PermissionRow a remembered lambda that requests just
 * this permission on the caller's launcher.
 */
package de.bellevan.nocturn.onboarding

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat

@Composable
internal fun LazyItemScope.NotificationsItem(
    context: Context,
    refreshKey: MutableIntState,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    val icon = Icons.Filled.Notifications
    val description = "Für die Alarm- und Notfall-Anzeige auf dem Sperrbildschirm."

    val granted = remember(refreshKey.intValue) {
        // Any result other than PERMISSION_GRANTED yields false, which is what PermissionRow
        // receives.
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    }
    val onRequest = remember(launcher) {
        { launcher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS)) }
    }
    PermissionRow(icon, "Benachrichtigungen", description, granted, onRequest)
}
