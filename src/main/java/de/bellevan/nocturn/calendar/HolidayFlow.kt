package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.HolidayEntity
import de.bellevan.nocturn.data.db.HolidaySettingsEntity

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HolidayFlow(
    private val flow: Flow<List<HolidayEntity>>,
    private val settings: HolidaySettingsEntity,
    private val fromEpochDay: Long,
    private val toEpochDay: Long
) : Flow<List<Pair<LocalDate, CalendarDayEntry>>> {
    /**
     * Settings and range are fixed at construction, so changed settings only take effect through a
     * new HolidayFlow.
     */
    override suspend fun collect(collector: FlowCollector<List<Pair<LocalDate, CalendarDayEntry>>>) {
        flow.collect(
            HolidayFilterCollector(collector, settings, fromEpochDay, toEpochDay)
        )
    }
}
