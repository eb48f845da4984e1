package de.bellevan.nocturn.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/** Einstellungen: Wetter an/aus, Wetter-Standort (Suche oder automatisch) und Verweise auf weitere Seiten. */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onOpenPermissions: () -> Unit,
    onOpenHolidaySettings: () -> Unit,
    onOpenNextcloudSync: () -> Unit,
    vm: SettingsViewModel = hiltViewModel(),
) {
    val weatherEnabled by vm.weatherEnabled.collectAsState()
    val manualLocation by vm.manualLocation.collectAsState()
    val query by vm.locationQuery.collectAsState()
    val suggestions by vm.suggestions.collectAsState()
    val searching by vm.searching.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Einstellungen") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Wetter anzeigen", modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                    Switch(checked = weatherEnabled, onCheckedChange = vm::setWeatherEnabled)
                }
            }
            item {
                Text("Wetter-Standort", style = MaterialTheme.typography.titleMedium)
                Text(
                    manualLocation?.name ?: "Automatisch (Gerätestandort)",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (manualLocation != null) {
                    TextButton(onClick = vm::useAutomaticLocation) { Text("Automatisch bestimmen") }
                }
            }
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = vm::onLocationQueryChange,
                    label = { Text("Ort suchen") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (searching) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            items(suggestions) { suggestion ->
                Text(
                    suggestion.displayName,
                    modifier = Modifier.fillMaxWidth().clickable { vm.selectLocation(suggestion) }.padding(vertical = 12.dp),
                )
            }
            item { HorizontalDivider() }
            item { SettingsLink("Berechtigungen", onOpenPermissions) }
            item { SettingsLink("Feiertage", onOpenHolidaySettings) }
            item { SettingsLink("Nextcloud-Synchronisation", onOpenNextcloudSync) }
        }
    }
}

@Composable
private fun SettingsLink(label: String, onClick: () -> Unit) {
    Text(
        label,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        style = MaterialTheme.typography.bodyLarge,
    )
}
