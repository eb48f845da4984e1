/*
 * Shows a static Compose screen with a heading and a body text, both read from string resources.
 * The activity only sets this content in onCreate and keeps no state of its own.
 */
package de.bellevan.nocturn.monitoring

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.bellevan.nocturn.R
import de.bellevan.nocturn.ui.theme.NocTurnTheme

/**
 * Explains why the app asks for step-read (Health Connect) permission.
 */
class PermissionsRationaleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires this superclass call, and the activity fails to start without it.
        super.onCreate(savedInstanceState)
        setContent {
            NocTurnTheme {
                PermissionsRationaleScreen()
            }
        }
    }
}

@Composable
private fun PermissionsRationaleScreen() {
    // Scaffold passes innerPadding for the space its own slots use. Adding the 24 dp on top of it
    // keeps the texts off those edges, and the column puts 16 dp between them.
    Scaffold { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(stringResource(R.string.rationale_heading), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.rationale_body))
        }
    }
}
