package de.bellevan.nocturn.calendar

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Renders an icon button whose click runs onBack.
 */
internal class NavigationIconContent(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack, content = `ComposableSingletons$ShiftSetupScreenKt`.`lambda-1`)
    }
}
