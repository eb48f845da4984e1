package de.bellevan.nocturn.alarm

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import de.bellevan.nocturn.weather.DetailedWeather

/**
 * Takes State objects, not plain values, so the values are read during invoke and changes
 * recompose this action row.
 */
internal class TopAppBarActions(
    private val onOpenWeather: () -> Unit,
    private val onOpenCalendarMonth: () -> Unit,
    private val weatherEnabled: State<Boolean>,
    private val weather: State<DetailedWeather?>,
    private val showOverflowMenu: MutableState<Boolean>,
    private val onOpenHealthConnectStatus: () -> Unit,
    private val onOpenPermissions: () -> Unit,
    private val onOpenIoBrokerSettings: () -> Unit,
    private val onOpenSettings: () -> Unit,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        if (weatherEnabled.value) {
            // Keyed on the State object, not its value. WeatherIconContent reads the value itself,
            // so one instance serves every weather update.
            IconButton(onClick = onOpenWeather, content = remember(weather) { WeatherIconContent(weather) })
        }
        IconButton(onClick = onOpenCalendarMonth, content = { Icon(Icons.Filled.CalendarMonth, contentDescription = null) })
        // remember has no keys here, so this lambda keeps the showOverflowMenu from the first
        // composition.
        IconButton(onClick = remember {
            {
                showOverflowMenu.value = true
            }
        }, content = { Icon(Icons.Filled.MoreVert, contentDescription = null) })
        // Reading the value through the delegate subscribes this scope, so the menu expands and
        // collapses with the flag.
        val showOverflowMenu1 by showOverflowMenu
        androidx.compose.material3.DropdownMenu(
            expanded = showOverflowMenu1,
            onDismissRequest = remember {
                {
                    showOverflowMenu.value = false
                }
            },
            content = remember(
                onOpenHealthConnectStatus,
                onOpenPermissions,
                onOpenIoBrokerSettings,
                onOpenSettings,
                showOverflowMenu
            ) {
                // Rebuilt only when a callback or the state object fails the equality check that
                // remember applies to its keys.
                OverflowMenuContent(
                    onOpenHealthConnectStatus,
                    onOpenPermissions,
                    onOpenIoBrokerSettings,
                    onOpenSettings,
                    showOverflowMenu,
                )
            })
    }
}
