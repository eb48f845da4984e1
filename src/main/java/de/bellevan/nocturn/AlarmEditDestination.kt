/*
 * Builds the alarm editor for one navigation entry. It reads the alarm id from the route arguments
 * and watches the entry's saved state for a sound URI that the sound picker writes back. It also
 * passes the screen callbacks that open the picker or pop the back stack.
 */
package de.bellevan.nocturn

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.bellevan.nocturn.alarm.AlarmEditScreen

class AlarmEditDestination(private val navController: NavHostController) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // An alarmId that is missing or not a number, such as "abc", makes toLongOrNull give null,
        // so the function returns and draws nothing for this entry.
        val alarmId = backStackEntry.arguments
            ?.getString("alarmId")
            ?.toLongOrNull() ?: return

        // Sound chosen on the sound picker, handed back through this entry's saved state
        val selectedSoundUri = backStackEntry.savedStateHandle
            .getStateFlow<String?>(SoundPickerDestination.RESULT_KEY, null)
            .collectAsState()
            .value

        // The URI is encoded so that characters like slashes stay inside one route segment. A null
        // URI is sent as an empty string, which the picker turns back into null.
        val onNavigateToSoundPicker = remember(navController) {
            { currentUri: String? ->
                val encoded = Uri.encode(currentUri ?: "")
                navController.navigate("soundPicker/$encoded")
            }
        }

        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        AlarmEditScreen(
            alarmId                = alarmId,
            pendingSoundUri        = selectedSoundUri,
            onPickSound            = onNavigateToSoundPicker,
            onBack                 = onBack
        )
    }
}
