package de.bellevan.nocturn.alarm

import de.bellevan.nocturn.data.db.AlarmEntity

internal class AlarmEnabledChanged(
    private val viewModel: AlarmListViewModel,
    private val alarm: AlarmEntity,
) : (Boolean) -> Unit {
    /**
     * Always acts on the alarm captured at construction.
     */
    override fun invoke(enabled: Boolean) {
        viewModel.setEnabled(alarm, enabled)
    }
}
