package de.bellevan.nocturn.sound

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.TabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

/**
 * Body of the sound picker screen: the tab row plus either the
 * bundled/custom/system list (tab 0) or the Lethe Library panel (tab 3),
 * depending on the selected tab. Other tabs show nothing below the tab row.
 */
internal class SoundPickerContent(
    private val filePicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val bundledSounds: List<SoundOption>,
    private val onSoundSelected: (String) -> Unit,
    private val viewModel: SoundPickerViewModel,
    private val systemSounds: List<SoundOption>,
    private val selectedTab: MutableIntState,
    private val selectedUri: MutableState<String>,
    private val customSounds: MutableState<List<SoundOption>>,
    private val letheState: State<LetheLibraryState>,
) {
    /**
     * As an operator, an instance can be called like a composable function, for example
     * content(innerPadding).
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The padding is applied once to the Column, so the tab row and both tab bodies share the
        // same inset.
        Column(modifier = Modifier.padding(innerPadding)) {
            // The indicator and the body below read the same selectedTab value, so they always
            // switch together. Only tabs 0 and 3 exist: the row shows them as its first and second.
            TabRow(selectedTabIndex = if (selectedTab.intValue == 3) 1 else 0) {
                SoundPickerTabs(selectedTab)
            }

            if (selectedTab.intValue == 0) {
                LazyColumn {
                    // Pick from file — at the very top
                    item { SoundPickerFilePicker(filePicker) }

                    // Bundled sounds section
                    item {
                        BundledSoundsHeader()
                    }
                    // Items are identified by their position only, with no key. Reordering the
                    // list moves per-item state to whatever sound now sits at that index.
                    items(bundledSounds.size) { index ->
                        BundledSoundItem(bundledSounds, index, onSoundSelected, viewModel, selectedUri)
                    }

                    // Custom sound section (only shown when there are custom sounds)
                    if (customSounds.value.isNotEmpty()) {
                        item {
                            CustomSoundsHeader()
                        }
                        // customSounds.value is read during composition, so adding the first
                        // custom sound or removing the last one shows or hides this section.
                        items(customSounds.value.size) { index ->
                            CustomSoundItem(
                                customSounds.value,
                                index,
                                onSoundSelected,
                                viewModel,
                                selectedUri,
                            )
                        }
                    }

                    // System sounds section
                    item {
                        SystemSoundsHeader()
                    }

                    // System sounds
                    items(systemSounds.size) { index ->
                        SystemSoundItem(systemSounds, index, onSoundSelected, viewModel, selectedUri)
                    }
                }
            } else if (selectedTab.intValue == 3) {
                // The selection is written to selectedUri before the callback and preview run, and
                // the tab receives only the current String value. That value is read during
                // composition, so the library list recomposes when the selection changes.
                LetheLibraryTab(
                    state = letheState.value,
                    selectedUri = selectedUri.value,
                    onPair = { phone, password -> viewModel.startLethePairing(phone, password) },
                    onCancelPairing = { viewModel.cancelPairing() },
                    onTabOpened = { viewModel.onLetheTabOpened() },
                    onForget = { viewModel.forgetLethePairing() },
                    onSoundSelected = { uri ->
                        selectedUri.value = uri
                        onSoundSelected(uri)
                        viewModel.previewSound(uri)
                    },
                )
            }
        }
    }
}
