/*
 * Shows a permission row reporting whether the system exempts this app from battery optimization,
 * and lets the user request that exemption through the system settings intent addressed to this
 * app's package URI. The status is cached with remember and is recomputed only when the shared
 * refresh key's integer value changes.
 */
package de.bellevan.nocturn.onboarding

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.core.content.ContextCompat

@Composable
fun LazyItemScope.BatteryOptimizationItem(
    context: Context,
    refreshKey: MutableIntState,
) {
    // Wird bei jeder Änderung des Screen-Refresh-Keys neu geprüft;
    // ohne PowerManager gilt die Optimierung als ignoriert.
    val granted = remember(refreshKey.intValue) {
        ContextCompat.getSystemService(context, PowerManager::class.java)
            ?.isIgnoringBatteryOptimizations(context.packageName) ?: true
    }

    // Tapping only starts the settings activity. The row keeps showing the old status until the
    // caller changes refreshKey, for example after the user returns.
    PermissionRow(
        icon = Icons.Filled.BatteryAlert,
        title = "Akku-Optimierung ignorieren",
        description = "Damit die Aufsteh-Überwachung nach dem Klingeln nicht durch den Energiesparmodus unterbrochen wird.",
        granted = granted,
        onGrantClick = {
            context.startActivity(
                Intent(
                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:${context.packageName}"),
                )
            )
        },
    )
}
