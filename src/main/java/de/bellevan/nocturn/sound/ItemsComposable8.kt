package de.bellevan.nocturn.sound

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

// Item content of the lazy sound list: one SoundRow per option.
class ItemsComposable8(val items: List<Any?>,
                       val onSoundSelected: Function1<SoundOption,Unit>,
                       val viewModel: SoundPickerViewModel,
                       val selectedUriDelegate: MutableState<String>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
    var dirty = changed
    // Scope bits still unknown (0): compare with the composer; 4 marks changed, 2 unchanged.
    if ((changed and 6) == 0) {
      dirty = (if (composer.changed(scope)) 4 else 2) or changed
    }
    // Same for index in bits 4-5: 32 marks changed, 16 unchanged.
    if ((changed and 0x30) == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // Skip when neither scope nor index changed
    if ((dirty and 0x93) == 146 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(-632812321, dirty, -1,
        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
    }
    // Throws if index is outside items or the item is not a SoundOption.
    val option = items[index] as SoundOption
    composer.startReplaceGroup(1148648542)
    // Reading the state value makes this row recompose when the selected URI changes.
    val selectedUri = selectedUriDelegate.value
    composer.startReplaceGroup(-1764061209)
    // Remembered click callback, recreated when the callback or view model changes
    val invalid = composer.changed(onSoundSelected) or composer.changedInstance(viewModel)
    var remembered = composer.rememberedValue()
    // Composer.Empty means nothing is stored yet, so first composition always builds the callback.
    if (invalid || remembered === Composer.Empty) {
      remembered = SoundSelectionCallback8(onSoundSelected, viewModel, selectedUriDelegate)
      composer.updateRememberedValue(remembered)
    }
    @Suppress("UNCHECKED_CAST")
    val onClick = remembered as Function1<SoundOption, Unit>
    // Groups must close in reverse order of opening.
    composer.endReplaceGroup()
    SoundRow(option, selectedUri, onClick, composer, 0)
    composer.endReplaceGroup()
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
