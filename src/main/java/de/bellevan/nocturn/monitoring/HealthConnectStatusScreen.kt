/*
 * Status screen for Health Connect. It checks once whether the SDK is available and, if so,
 * whether the step-read permission is granted, and offers a button that requests it. The
 * availability is remembered for the screen's lifetime. The grant is read in a LaunchedEffect and
 * updated again from the permission launcher's result. When Health Connect is missing or needs an
 * update, only a text about the phone's sensors is shown.
 */
package de.bellevan.nocturn.monitoring

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController

/**
 * Every SDK status other than available or provider update required, including plain unavailable,
 * maps to UNAVAILABLE.
 */
private fun availability(context: Context): HealthConnectAvailability =
    when (HealthConnectClient.getSdkStatus(context)) {
        HealthConnectClient.SDK_AVAILABLE -> HealthConnectAvailability.AVAILABLE
        HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> HealthConnectAvailability.UPDATE_REQUIRED
        else -> HealthConnectAvailability.UNAVAILABLE
    }

/**
 * Shows whether Health Connect is there and the step-read permission granted, and asks for it.
 */
@Composable
fun HealthConnectStatusScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Computed once when the screen enters composition, so installing or updating Health Connect
    // meanwhile is not seen until the screen is opened again.
    val status = remember { availability(context) }
    // Null means not known yet. The text already says not allowed, but the request button waits
    // for an explicit false.
    var granted by remember { mutableStateOf<Boolean?>(null) }
    val launcher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) {
        // The contract returns the set of granted permissions, so a denial leaves the permission
        // out and yields false.
        granted = READ_STEPS_PERMISSION in it
    }
    // status is fixed, so this runs once per entry into composition.
    LaunchedEffect(status) {
        if (status == HealthConnectAvailability.AVAILABLE) {
            // Any failure from the client or the permission query counts as not granted, which
            // shows the button.
            granted = runCatching {
                READ_STEPS_PERMISSION in HealthConnectClient.getOrCreate(context).permissionController.getGrantedPermissions()
            }.getOrDefault(false)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Health Connect") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                when (status) {
                    HealthConnectAvailability.AVAILABLE -> "Health Connect ist verfügbar."
                    HealthConnectAvailability.UPDATE_REQUIRED -> "Health Connect muss aktualisiert werden."
                    HealthConnectAvailability.UNAVAILABLE -> "Health Connect ist auf diesem Gerät nicht verfügbar."
                },
                style = MaterialTheme.typography.titleMedium,
            )
            if (status == HealthConnectAvailability.AVAILABLE) {
                Text(if (granted == true) "Zugriff auf Schritte erlaubt." else "Zugriff auf Schritte nicht erlaubt.")
                if (granted == false) {
                    Button(onClick = { launcher.launch(setOf(READ_STEPS_PERMISSION)) }) { Text("Zugriff erlauben") }
                }
            } else {
                Text("Nach dem Wecker prüft NocTurn die Bewegung mit den Sensoren des Telefons.")
            }
        }
    }
}
