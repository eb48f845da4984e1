package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.HolidaySettingsEntity
import java.time.YearMonth

internal suspend fun CalendarMonthViewModel.ensureHolidayYearLoaded(
    pair: Pair<YearMonth, HolidaySettingsEntity?>,
) {
    val (month, entity) = pair
    // Loads the year only if settings exist and some holiday kind is shown.
    if (entity != null && (entity.showPublicHolidays || entity.showSchoolHolidays)) {
        holidayRepository.ensureYearLoaded(entity.subdivisionCode, month.year)
    }
}
