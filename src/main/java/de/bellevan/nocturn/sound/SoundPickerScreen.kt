package de.bellevan.nocturn.sound

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import de.bellevan.nocturn.sound.lethe.LetheMediaTrack

/**
 * Weckton wählen: mitgelieferte Töne, eigene Dateien und Systemtöne (Tab 0) oder die
 * Lethe-Bibliothek (Tab 3). Jede Wahl geht sofort über onSoundSelected zurück und wird angespielt.
 */
@Composable
fun SoundPickerScreen(
    currentUri: String?,
    onSoundSelected: (String) -> Unit,
    onBack: () -> Unit,
    viewModel: SoundPickerViewModel = hiltViewModel(),
) {
    val bundledSounds = remember { viewModel.bundledSounds() }
    val systemSounds = remember { viewModel.systemSounds() }
    val customSounds = remember { mutableStateOf(viewModel.customSounds()) }
    val selectedUri = remember { mutableStateOf(currentUri ?: "") }
    // A Lethe stream as current sound opens the Lethe tab.
    val selectedTab = remember { mutableIntStateOf(if (currentUri?.startsWith("http") == true) 3 else 0) }
    val letheState = viewModel.letheState.collectAsState()
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            viewModel.onCustomFilePicked(uri)
            customSounds.value = viewModel.customSounds()
            selectedUri.value = uri.toString()
            onSoundSelected(uri.toString())
            viewModel.previewSound(uri.toString())
        }
    }
    DisposableEffect(Unit) { onDispose { viewModel.stopPreview() } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Weckton") },
                navigationIcon = {
                    IconButton(onClick = { viewModel.stopPreview(); onBack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
            )
        },
    ) { innerPadding ->
        SoundPickerContent(
            filePicker, bundledSounds, onSoundSelected, viewModel, systemSounds,
            selectedTab, selectedUri, customSounds, letheState,
        )(innerPadding)
    }
}

/** Tab 0 holds every local sound, tab 3 the Lethe library (SoundPickerContent switches on these). */
@Composable
internal fun SoundPickerTabs(selectedTab: MutableIntState) {
    Tab(selected = selectedTab.intValue == 0, onClick = { selectedTab.intValue = 0 }, text = { Text("Töne") })
    Tab(selected = selectedTab.intValue == 3, onClick = { selectedTab.intValue = 3 }, text = { Text("Lethe") })
}

@Composable
internal fun SoundPickerFilePicker(filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable { filePicker.launch(arrayOf("audio/*")) }.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.FolderOpen, contentDescription = null)
        Text("Datei auswählen …", modifier = Modifier.padding(start = 16.dp), style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun SectionHeader(title: String) {
    Text(
        title,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
    )
}

@Composable
internal fun BundledSoundsHeader() = SectionHeader("Wecker-Töne")

@Composable
internal fun CustomSoundsHeader() = SectionHeader("Eigene Dateien")

@Composable
internal fun SystemSoundsHeader() = SectionHeader("Systemtöne")

@Composable
internal fun BundledSoundItem(
    list: List<SoundOption>, index: Int, onSoundSelected: (String) -> Unit,
    viewModel: SoundPickerViewModel, selectedUri: MutableState<String>,
) = SoundItem(list, index, onSoundSelected, viewModel, selectedUri)

@Composable
internal fun CustomSoundItem(
    list: List<SoundOption>, index: Int, onSoundSelected: (String) -> Unit,
    viewModel: SoundPickerViewModel, selectedUri: MutableState<String>,
) = SoundItem(list, index, onSoundSelected, viewModel, selectedUri)

@Composable
internal fun SystemSoundItem(
    list: List<SoundOption>, index: Int, onSoundSelected: (String) -> Unit,
    viewModel: SoundPickerViewModel, selectedUri: MutableState<String>,
) = SoundItem(list, index, onSoundSelected, viewModel, selectedUri)

// Item content of the lazy sound list: one SoundRow per option.
@Composable
private fun SoundItem(
    items: List<SoundOption>, index: Int, onSoundSelected: (String) -> Unit,
    viewModel: SoundPickerViewModel, selectedUriState: MutableState<String>,
) {
    // Throws if index is outside items.
    val option = items[index]
    // Reading the state value makes this row recompose when the selected URI changes.
    val selectedUri = selectedUriState.value
    // Remembered click callback, recreated when the callback or view model changes
    val onClick = remember(onSoundSelected, viewModel) {
        { chosen: SoundOption ->
            selectedUriState.value = chosen.uri.toString()
            onSoundSelected(chosen.uri.toString())
            viewModel.previewSound(chosen.uri.toString())
        }
    }
    SoundRow(option, selectedUri, onClick)
}

@Composable
internal fun SoundRow(option: SoundOption, selectedUri: String, onClick: (SoundOption) -> Unit) {
    val selected = option.uri.toString() == selectedUri
    Row(
        modifier = Modifier.fillMaxWidth()
            .selectable(selected, role = Role.RadioButton) { onClick(option) }.padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(option.title, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
internal fun LetheLibraryTab(
    state: LetheLibraryState,
    selectedUri: String,
    onPair: (phone: String, password: String) -> Unit,
    onCancelPairing: () -> Unit,
    onTabOpened: () -> Unit,
    onForget: () -> Unit,
    onSoundSelected: (String) -> Unit,
) {
    LaunchedEffect(Unit) { onTabOpened() }
    val padded = Modifier.fillMaxWidth().padding(16.dp)
    when (state) {
        LetheLibraryState.NotPaired -> {
            var phone by remember { mutableStateOf("") }
            var password by remember { mutableStateOf("") }
            Column(padded, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Melde dich mit deinem Lethe-Konto an, um Titel aus deiner Bibliothek als Weckton zu nutzen.")
                OutlinedTextField(
                    value = phone, onValueChange = { phone = it }, label = { Text("Telefonnummer") },
                    singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = password, onValueChange = { password = it }, label = { Text("Passwort") },
                    singleLine = true, visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth(),
                )
                Button(onClick = { onPair(phone.trim(), password) }, enabled = phone.isNotBlank() && password.isNotEmpty()) {
                    Text("Koppeln")
                }
            }
        }
        LetheLibraryState.Loading -> Box(padded) { CircularProgressIndicator() }
        is LetheLibraryState.AwaitingConfirmation -> Column(padded, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CircularProgressIndicator()
            Text("Bitte bestätige die Kopplung auf deinem Lethe-Gerät.")
            TextButton(onClick = onCancelPairing) { Text("Abbrechen") }
        }
        is LetheLibraryState.Paired -> LazyColumn {
            item {
                OutlinedButton(onClick = onForget, modifier = Modifier.padding(16.dp)) { Text("Kopplung aufheben") }
            }
            if (state.tracks.isEmpty()) item { Text("Deine Lethe-Bibliothek ist leer.", modifier = padded) }
            items(state.tracks, key = { it.id }) { track ->
                LetheTrackRow(track, track.streamUrl == selectedUri) { onSoundSelected(track.streamUrl) }
            }
        }
        is LetheLibraryState.Error -> Column(padded, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(state.message, color = MaterialTheme.colorScheme.error)
            Button(onClick = onTabOpened) { Text("Erneut versuchen") }
        }
    }
}

@Composable
private fun LetheTrackRow(track: LetheMediaTrack, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .selectable(selected, role = Role.RadioButton, onClick = onClick).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null)
        Column {
            Text(track.title ?: track.id, style = MaterialTheme.typography.bodyLarge)
            val details = listOfNotNull(
                track.artist,
                track.durationSeconds?.let { "%d:%02d".format(it / 60, it % 60) },
            )
            if (details.isNotEmpty()) {
                Text(details.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
