package de.bellevan.nocturn.widget

import androidx.annotation.IdRes

/** Resource IDs of one agenda row group in the clock widget: its container, leading color dot and text. */
internal data class ClockAgendaRowIds(
    @IdRes val rowId: Int,
    @IdRes val dotId: Int,
    @IdRes val textId: Int,
)
