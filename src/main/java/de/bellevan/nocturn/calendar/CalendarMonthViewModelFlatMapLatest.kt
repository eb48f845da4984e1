package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.HolidaySettingsEntity
import java.time.YearMonth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn

/** Beobachtet alle Kalendereinträge im Wochenraster des Monats aus [pair]. */
internal suspend fun FlowCollector<CalendarUiState>.emitCalendarMonth(
    model: CalendarMonthViewModel,
    pair: Pair<YearMonth, HolidaySettingsEntity?>,
) {
    val month = pair.first
    val settings = pair.second
    val gridStart = monthGridStart(month).toEpochDay()
    // Inclusive end of the grid; five weeks give gridStart + 34, which is 35 days.
    val gridEnd = gridStart + (monthGridWeeks(month) * 7) - 1L
    // Keeps collecting until the combined flow completes or the collector is cancelled.
    emitAll(
        combine(
            combine(
                model.calendarRepository.observeCalendarEntries(gridStart, gridEnd),
                model.calendarRepository.observeAllShifts(),
                model.calendarRepository.observeJobs(),
                model.calendarRepository.observeAppointments(gridStart, gridEnd),
                shiftAndAppointmentFlow(gridStart, gridEnd),
            ),
            combine(
                model.calendarRepository.observeManualShifts(gridStart, gridEnd),
                model.calendarRepository.observeAllShifts(),
                model.calendarRepository.observeJobs(),
                manualShiftFlow(),
            ),
            if (settings == null || (!settings.showPublicHolidays && !settings.showSchoolHolidays)) {
                // With no settings or both holiday kinds off, no holiday query runs; one empty
                // list still lets combine emit, since it waits for every source.
                flowOf(emptyList())
            } else {
                holidayMapFlow(
                    source = model.holidayRepository.observeHolidays(
                        settings.subdivisionCode,
                        gridStart,
                        gridEnd,
                    ),
                    settings = settings,
                    gridStart = gridStart,
                    gridEnd = gridEnd,
                )
            },
            flow { birthdayFlow(model, gridStart, gridEnd) }
                .flowOn(Dispatchers.IO)
                .let(::birthdayMapFlow),
            taskMapFlow(model.calendarRepository.observeTasks(gridStart, gridEnd)),
            byDayTransform(),
        ),
    )
}
