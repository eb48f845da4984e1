package de.bellevan.nocturn.alarm

import de.bellevan.nocturn.data.db.AlarmEntity

internal class EditClickAction(
    private val onEditAlarm: (Long) -> Unit,
    private val alarm: AlarmEntity,
) : () -> Unit {
    /**
     * Passes only the captured alarm's id, never the entity itself.
     */
    override fun invoke() {
        onEditAlarm(alarm.id)
    }
}
