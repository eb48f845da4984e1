/*
 * Settings form for holidays. Once the view model's stored settings load, they fill local state
 * for the chosen state and both switches, and the user edits only that local state. Saving passes
 * the local choice to vm.save with onBack as onSaved, so leaving the screen waits for the view
 * model. The save button stays off until a state is picked.
 */
package de.bellevan.nocturn.holidays

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/** Feiertage und Schulferien: Bundesland wählen, beide Arten einzeln ein- oder ausblenden. */
@Composable
fun HolidaySettingsScreen(
    onBack: () -> Unit,
    vm: HolidaySettingsViewModel = hiltViewModel(),
) {
    // Null until the stored settings arrive, and until then the local defaults below stay.
    val settings by vm.settings.collectAsState()
    // A null state keeps the save button disabled and no radio button selected.
    var state by remember { mutableStateOf<GermanState?>(null) }
    var showPublic by remember { mutableStateOf(true) }
    var showSchool by remember { mutableStateOf(true) }
    // Only set to true here. It disables the button so a second tap cannot start another save.
    var saving by remember { mutableStateOf(false) }
    // The stored choice preselects the form once it has loaded.
    LaunchedEffect(settings) {
        // Runs again whenever settings emits a new value, which then overwrites any unsaved edits
        // in the form.
        settings?.let {
            // An unknown or null stored code gives a null state, so nothing is preselected.
            state = GermanState.fromCode(it.subdivisionCode)
            showPublic = it.showPublicHolidays
            showSchool = it.showSchoolHolidays
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Feiertage & Ferien") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
                actions = {
                    // Saving downloads the current and next year first, so the button waits for it.
                    TextButton(
                        onClick = {
                            val chosen = state ?: return@TextButton
                            saving = true
                            vm.save(chosen, showPublic, showSchool, onSaved = onBack)
                        },
                        enabled = state != null && !saving,
                    ) { Text(if (saving) "Wird geladen …" else "Speichern") }
                },
            )
        },
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            item { SwitchRow("Gesetzliche Feiertage anzeigen", showPublic) { showPublic = it } }
            item { SwitchRow("Schulferien anzeigen", showSchool) { showSchool = it } }
            item { Text("Bundesland", style = MaterialTheme.typography.titleMedium) }
            // One row per enum entry in declaration order. Tapping anywhere on the row or its
            // radio button selects that state.
            items(GermanState.entries) { entry ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { state = entry },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = state == entry, onClick = { state = entry })
                    Text(entry.displayName)
                }
            }
        }
    }
}

/**
 * A labelled switch whose whole row toggles. A row tap passes !checked, while the switch passes
 * its own new value.
 */
@Composable
private fun SwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title the remaining width, pushing the switch to the end.
        Text(title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
