/*
 * Settings form for the ioBroker connection. With a stored account it shows the address and a
 * disconnect button; otherwise it shows a form for host, port, HTTPS, user and password. The form
 * fields live only in this composable. Verbinden passes them to vm.connect, and connectState
 * drives a spinner or an error line below. The button is enabled only with a non-blank host, a
 * port from 1 to 65535 and no connection attempt in progress.
 */
package de.bellevan.nocturn.iobroker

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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/** Smart Home: ioBroker-Server (simple-api) verbinden, Verbindungsstatus, trennen. */
@Composable
fun IoBrokerSettingsScreen(
    onBack: () -> Unit,
    vm: IoBrokerSettingsViewModel = hiltViewModel(),
) {
    // Null while no account is stored, which selects the form instead of the status.
    val account by vm.account.collectAsState()
    val connectState by vm.connectState.collectAsState()
    var host by remember { mutableStateOf("") }
    // Preset with 8087 so the form starts with a valid port.
    var port by remember { mutableStateOf("8087") }
    var useHttps by remember { mutableStateOf(false) }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("ioBroker") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Kotlin can smart-cast only this local copy to non-null, not the delegated property.
            val connected = account
            if (connected != null) {
                val scheme = if (connected.useHttps) "https" else "http"
                Text("Verbunden", style = MaterialTheme.typography.titleMedium)
                Text("$scheme://${connected.host}:${connected.port}" +
                    if (connected.username.isNotEmpty()) " · ${connected.username}" else "")
                OutlinedButton(onClick = { vm.disconnect() }) { Text("Trennen") }
                // Leaving the Column lambda here keeps the form hidden while connected.
                return@Column
            }
            Text("Verbinde NocTurn mit deinem ioBroker (Adapter simple-api), damit der Notfall-Alarm eine Lampe einschalten kann.")
            OutlinedTextField(
                value = host, onValueChange = { host = it }, label = { Text("Host") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = port, onValueChange = { port = it.filter(Char::isDigit) }, label = { Text("Port") },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("HTTPS", modifier = Modifier.weight(1f))
                Switch(checked = useHttps, onCheckedChange = { useHttps = it })
            }
            OutlinedTextField(
                value = username, onValueChange = { username = it }, label = { Text("Benutzer") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = password, onValueChange = { password = it }, label = { Text("Passwort") },
                singleLine = true, visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )
            // toIntOrNull gives null for empty text or digits beyond Int range, and takeIf drops 0
            // and anything above 65535. For example, "70000" gives null and disables the button.
            val portNumber = port.toIntOrNull()?.takeIf { it in 1..65535 }
            // Without a host or a valid port there is nothing to connect to.
            Button(
                onClick = { vm.connect(host.trim(), portNumber ?: return@Button, useHttps, username, password) },
                enabled = host.isNotBlank() && portNumber != null && connectState != IoBrokerConnectState.Loading,
            ) { Text("Verbinden") }
            when (connectState) {
                IoBrokerConnectState.Loading -> CircularProgressIndicator()
                IoBrokerConnectState.Error -> Text(
                    "Verbindung fehlgeschlagen. Bitte Adresse, Port und Zugangsdaten prüfen.",
                    color = MaterialTheme.colorScheme.error,
                )
                // Idle shows nothing below the button.
                IoBrokerConnectState.Idle -> Unit
            }
        }
    }
}
