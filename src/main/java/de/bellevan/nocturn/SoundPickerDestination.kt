/*
 * Shows the sound picker with the sound the caller passed in its route. The user's choice goes
 * back by writing it into the previous back stack entry's saved state under RESULT_KEY, where the
 * alarm editor collects it as a flow.
 */
package de.bellevan.nocturn

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.sound.SoundPickerScreen

class SoundPickerDestination(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Navigation has already decoded the path argument that Uri.encode wrote.
        val decodedUri = backStackEntry.arguments?.getString("currentUri") ?: ""
        // Blank values, including the empty string the editor sends when no sound is set, become
        // null for the screen.
        val currentUri = if (decodedUri.isBlank()) null else decodedUri

        // Hands the chosen sound back to the previous screen
        val onSoundSelected: (String) -> Unit = remember(navController) {
            { uri: String ->
                navController.previousBackStackEntry
                    ?.savedStateHandle
                    ?.set(RESULT_KEY, uri)
            }
        }

        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        SoundPickerScreen(
            currentUri      = currentUri,
            onSoundSelected = onSoundSelected,
            onBack          = onBack
        )
    }

    companion object {
        /**
         * The alarm editor reads this same constant, so writer and reader always use one key.
         */
        const val RESULT_KEY = "selected_sound_uri"
    }
}
