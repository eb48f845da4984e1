/*
 * Lists a job's shifts under a short intro and lets the user add or edit them in a dialog. The
 * list comes from the view model's shifts state. Two remembered values, the shift being edited and
 * whether the dialog is open, are shared by the add button, the list rows and the dialog.
 * Confirming the dialog passes the shift to saveShift and closes it, while onFinish and onBack are
 * only handed on to the top bar.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.data.db.ShiftEntity

/**
 * First wizard step for a job: define its shifts. "Weiter" (or "Überspringen" without shifts)
 * leads on to the rotation editor.
 */
@Composable
fun ShiftSetupScreen(
    onFinish: () -> Unit,
    onBack: () -> Unit,
    model: JobDetailViewModel = hiltViewModel(),
) {
    val shifts = model.shifts.collectAsState()
    // A null shift makes the dialog create a new one.
    val editingShift = remember { mutableStateOf<ShiftEntity?>(null) }
    // The add button sets editingShift to null before setting this to true, so the dialog opens
    // empty even after a shift was edited. Both values live only while this screen stays composed.
    val showDialog = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Schichten einrichten") },
                navigationIcon = { NavigationIconContent(onBack)() },
                actions = { ContinueAction(onFinish, shifts)(this) },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { editingShift.value = null; showDialog.value = true }) {
                Icon(Icons.Default.Add, contentDescription = "Schicht hinzufügen")
            }
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Text(
                    "Lege die Schichten dieses Jobs an (z. B. Früh, Spät, Nacht). Im nächsten Schritt stellst du daraus das Muster zusammen.",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Read once per list build, so the item count and the list handed to each row come
            // from the same snapshot.
            val items = shifts.value
            items(items.size) { index -> ShiftItemContent(items, model, editingShift, showDialog)(this, index) }
        }
    }
    if (showDialog.value) {
        // Shown outside the Scaffold and only while showDialog is true. Dismissing hides it
        // without saving, and confirming saves first, then closes.
        ShiftEditDialog(
            jobId = model.jobId,
            shift = editingShift.value,
            onDismiss = { showDialog.value = false },
            onConfirm = { model.saveShift(it); showDialog.value = false },
        )
    }
}
