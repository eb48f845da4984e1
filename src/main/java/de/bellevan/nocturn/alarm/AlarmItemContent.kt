package de.bellevan.nocturn.alarm

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import de.bellevan.nocturn.data.db.AlarmEntity

class AlarmItemContent(
    private val items: List<AlarmEntity>,
    private val onEditAlarm: (Long) -> Unit,
    private val viewModel: AlarmListViewModel,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val alarm = items[index]
        // No edit action while an auto-shifted wakeup day is set
        val onEDitClick = if (alarm.autoShiftWakeupEpochDay == null)
            // With a null edit action the card has no edit click. The action is remembered per
            // onEditAlarm and alarm, and recreated when either changes.
            remember(onEditAlarm, alarm) { EditClickAction(onEditAlarm, alarm) } else null
        // Keyed on alarm, so a changed alarm value gets a new callback rather than toggling an
        // older copy.
        val onEnableClick = remember(viewModel, alarm) {
            AlarmEnabledChanged(viewModel, alarm)
        }
        AlarmCard(
            alarm = alarm,
            onEnabledChange = onEnableClick,
            onEditClick = onEDitClick,
        )
    }
}
