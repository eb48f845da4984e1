/*
 * Builds the onboarding row for exact alarm scheduling; unlike the other rows it takes no launcher
 * and instead sends the user to the system settings screen for this app.
 */
package de.bellevan.nocturn.onboarding

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat

@Composable
internal fun LazyItemScope.ExactAlarmItem(context: Context, refreshKey: MutableIntState) {
    val icon = Icons.Filled.Alarm
    val description = "Damit der Wecker zuverlässig genau zur eingestellten Zeit klingelt."

    // Wird bei jeder Änderung von refreshKey neu geprüft
    val granted = remember(refreshKey.intValue) {
        // If the AlarmManager service cannot be obtained, the row counts as granted.
        ContextCompat.getSystemService(context, AlarmManager::class.java)?.canScheduleExactAlarms() ?: true
    }
    val onRequest = remember(context) {
        {
            // The package URI targets this app's own settings entry; no result comes back here, so
            // the state refreshes only through refreshKey.
            context.startActivity(
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}")),
            )
        }
    }
    PermissionRow(icon, "Exakte Alarme", description, granted, onRequest)
}
