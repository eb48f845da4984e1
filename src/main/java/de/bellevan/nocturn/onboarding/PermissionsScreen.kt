/*
 * Onboarding and settings screen listing the app's permissions, with one row composable per
 * permission and a continue button whose label and back arrow depend on isFirstRun. A shared
 * integer refreshKey is handed to every row. It is bumped whenever a permission result arrives or
 * the screen resumes, so rows can re-read their grant after the user returns from a dialog or
 * system settings. Runtime permissions share one multi-permission launcher, while Health Connect
 * needs its own contract and launcher.
 */
package de.bellevan.nocturn.onboarding

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Berechtigungen der App, eine Zeile je Berechtigung. Beim ersten Start führt "Weiter" zur
 * Weckerliste, aus den Einstellungen heraus geht "Fertig" zurück.
 */
@Composable
fun PermissionsScreen(isFirstRun: Boolean, onBack: () -> Unit, onContinue: () -> Unit) {
    val context = LocalContext.current
    // Bumped on every resume and launcher result, so each row checks its grant again.
    val refreshKey = remember { mutableIntStateOf(0) }
    // The result map is not read; only the key bump matters.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        refreshKey.intValue++
    }
    // Health Connect permissions use their own request contract, so they cannot go through the
    // launcher above.
    val healthConnectLauncher = rememberLauncherForActivityResult(
        PermissionController.createRequestPermissionResultContract()
    ) { refreshKey.intValue++ }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a new owner gets a fresh observer. ON_RESUME also catches a return
    // from system screens that report no result here.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) refreshKey.intValue++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The block must end with a DisposableEffectResult, which LifecycleObserverDisposable
        // supplies for this owner and observer.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Berechtigungen") },
                navigationIcon = { PermissionsScreenBackButton(isFirstRun, onBack) },
            )
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.End) {
                Button(onClick = onContinue) { ButtonLabel(isFirstRun) }
            }
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // The rows appear in this order. The location row takes the launcher before
            // refreshKey, unlike its neighbours.
            item { NotificationsItem(context, refreshKey, launcher) }
            item { ExactAlarmItem(context, refreshKey) }
            item { BatteryOptimizationItem(context, refreshKey) }
            item { LocationPermissionItem(context, launcher, refreshKey) }
            item { ActivityRecognitionItem(context, refreshKey, launcher) }
            item { HealthConnectPermissionItem(context, healthConnectLauncher, refreshKey) }
            item { CameraItem(context, refreshKey, launcher) }
            item { ContactsItem(context, refreshKey, launcher) }
        }
    }
}

/** Eine Berechtigung: Symbol, Titel, Erklärung und "Erlauben", bis sie erteilt ist. */
@Composable
fun PermissionRow(
    icon: ImageVector,
    title: String,
    description: String,
    granted: Boolean,
    onGrantClick: () -> Unit,
) {
    // The icon is decorative and the text column takes the remaining width via weight(1f). The end
    // shows a check mark once granted, or an Erlauben button until then.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null)
        Column(Modifier.weight(1f).padding(horizontal = 16.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(description, style = MaterialTheme.typography.bodySmall)
        }
        if (granted) {
            Icon(Icons.Filled.CheckCircle, contentDescription = "Erteilt", tint = MaterialTheme.colorScheme.primary)
        } else {
            TextButton(onClick = onGrantClick) { Text("Erlauben") }
        }
    }
}
