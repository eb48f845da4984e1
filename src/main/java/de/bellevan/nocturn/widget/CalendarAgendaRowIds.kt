package de.bellevan.nocturn.widget

import androidx.annotation.IdRes

/** Resource IDs of one calendar agenda row: its container, leading color dot, time text and label text. */
internal data class CalendarAgendaRowIds(
    @IdRes val rowId: Int,
    @IdRes val dotId: Int,
    @IdRes val timeId: Int,
    @IdRes val labelId: Int,
)
