package de.bellevan.nocturn.alarm

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Body of the overflow DropdownMenu. Each item first sets showOverflowMenu to false and then runs
 * its callback, so no choice leaves the menu expanded.
 */
internal class OverflowMenuContent(
    private val onOpenHealthConnectStatus: () -> Unit,
    private val onOpenPermissions: () -> Unit,
    private val onOpenIoBrokerSettings: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val showOverflowMenu: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Items appear top to bottom in the order written here.
        DropdownMenuItem(
            text = { Text("Health Connect") },
            onClick = {
                showOverflowMenu.value = false
                onOpenHealthConnectStatus()
            },
            leadingIcon = { Icon(Icons.Filled.HealthAndSafety, contentDescription = null) },
        )
        DropdownMenuItem(
            text = { Text("Berechtigungen") },
            onClick = {
                showOverflowMenu.value = false
                onOpenPermissions()
            },
            leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null) },
        )
        DropdownMenuItem(
            text = { Text("ioBroker") },
            onClick = {
                showOverflowMenu.value = false
                onOpenIoBrokerSettings()
            },
            leadingIcon = { Icon(Icons.Filled.Home, contentDescription = null) },
        )
        DropdownMenuItem(
            text = { Text("Einstellungen") },
            onClick = {
                showOverflowMenu.value = false
                onOpenSettings()
            },
            leadingIcon = { Icon(Icons.Filled.Settings, contentDescription = null) },
        )
    }
}
