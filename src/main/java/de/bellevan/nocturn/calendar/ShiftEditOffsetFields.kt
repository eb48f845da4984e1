package de.bellevan.nocturn.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Card content of the shift edit dialog: wake offset fields that accept digits only.
internal class ShiftEditOffsetFields(
    private val earliestWakeOffsetText: MutableState<String>,
    private val latestWakeupOffsetText: MutableState<String>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Equal weights split the row width evenly between the two fields, with a 12 dp gap
            // between them.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Every edit keeps only digit characters, so a minus sign, space or separator is
                // dropped: typing "-15" or pasting "1 5" stores "15". Deleting everything leaves
                // an empty string, not zero.
                OutlinedTextField(
                    value = earliestWakeOffsetText.value,
                    onValueChange = { v ->
                        earliestWakeOffsetText.value = v.filter { it.isDigit() }
                    },
                    modifier = Modifier.weight(1f),
                    label = { Text("Früh (Minuten)") },
                    singleLine = true
                )
                // Same digit-only rule as the early field.
                OutlinedTextField(
                    value = latestWakeupOffsetText.value,
                    onValueChange = { v ->
                        latestWakeupOffsetText.value = v.filter { it.isDigit() }
                    },
                    modifier = Modifier.weight(1f),
                    label = { Text("Spät (Minuten)") },
                    singleLine = true
                )
            }
        }
    }

}
