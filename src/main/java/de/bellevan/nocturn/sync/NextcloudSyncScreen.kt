package de.bellevan.nocturn.sync

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.data.db.CalDavAccountEntity
import java.text.DateFormat
import java.util.Date

/** Nextcloud-Synchronisation: Kalender suchen und verbinden, Optionen, jetzt synchronisieren, trennen. */
@Composable
fun NextcloudSyncScreen(
    onBack: () -> Unit,
    vm: NextcloudSyncViewModel = hiltViewModel(),
) {
    val account by vm.account.collectAsState()
    val discovery by vm.discoveryState.collectAsState()
    val syncing by vm.isSyncing.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Nextcloud-Synchronisation") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val current = account
            if (current != null) {
                ConnectedAccount(current, syncing, vm)
            } else {
                DiscoveryForm(discovery, vm)
            }
        }
    }
}

@Composable
private fun ConnectedAccount(account: CalDavAccountEntity, syncing: Boolean, vm: NextcloudSyncViewModel) {
    Text("Verbunden mit ${account.calendarDisplayName}", style = MaterialTheme.typography.titleMedium)
    Text("${account.username} · ${account.serverUrl}", color = MaterialTheme.colorScheme.onSurfaceVariant)
    Text(
        if (account.lastSyncEpochMillis > 0) {
            "Zuletzt synchronisiert: " +
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(account.lastSyncEpochMillis))
        } else {
            "Noch nicht synchronisiert"
        },
    )
    account.lastSyncError?.let { Text("Fehler: $it", color = MaterialTheme.colorScheme.error) }
    SyncSwitch("Termine synchronisieren", account.syncAppointments) { vm.updateSyncOptions(it, account.syncShifts) }
    SyncSwitch("Schichten übertragen", account.syncShifts) { vm.updateSyncOptions(account.syncAppointments, it) }
    if (syncing) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    Button(onClick = vm::syncNow, enabled = !syncing) { Text("Jetzt synchronisieren") }
    OutlinedButton(onClick = vm::disconnect) { Text("Verbindung trennen") }
}

@Composable
private fun DiscoveryForm(discovery: DiscoveryState, vm: NextcloudSyncViewModel) {
    var serverUrl by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var selectedHref by rememberSaveable { mutableStateOf<String?>(null) }
    var syncAppointments by rememberSaveable { mutableStateOf(true) }
    var syncShifts by rememberSaveable { mutableStateOf(true) }

    OutlinedTextField(
        value = serverUrl,
        onValueChange = { serverUrl = it },
        label = { Text("Server-Adresse (CalDAV)") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = username,
        onValueChange = { username = it },
        label = { Text("Benutzername") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = password,
        onValueChange = { password = it },
        label = { Text("Passwort") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
    Button(
        onClick = { vm.discover(serverUrl, username, password) },
        enabled = serverUrl.isNotBlank() && username.isNotBlank() && discovery != DiscoveryState.Loading,
    ) { Text("Kalender suchen") }

    when (discovery) {
        DiscoveryState.Idle -> Unit
        DiscoveryState.Loading -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        is DiscoveryState.Error -> Text(discovery.message, color = MaterialTheme.colorScheme.error)
        is DiscoveryState.Success -> {
            Text("Kalender wählen", style = MaterialTheme.typography.titleMedium)
            discovery.calendars.forEach { calendar ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { selectedHref = calendar.href },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = selectedHref == calendar.href, onClick = { selectedHref = calendar.href })
                    Text(calendar.displayName)
                }
            }
            SyncSwitch("Termine synchronisieren", syncAppointments) { syncAppointments = it }
            SyncSwitch("Schichten übertragen", syncShifts) { syncShifts = it }
            val selected = discovery.calendars.firstOrNull { it.href == selectedHref }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = { selected?.let { vm.connect(it, syncAppointments, syncShifts) } },
                    enabled = selected != null,
                ) { Text("Verbinden") }
                TextButton(onClick = vm::resetDiscovery) { Text("Abbrechen") }
            }
        }
    }
}

@Composable
private fun SyncSwitch(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
