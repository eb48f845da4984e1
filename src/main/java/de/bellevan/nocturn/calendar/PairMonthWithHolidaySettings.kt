package de.bellevan.nocturn.calendar

import de.bellevan.nocturn.data.db.HolidaySettingsEntity
import java.time.YearMonth

/**
 * Builds the pair shape that ensureHolidayYearLoaded takes; the settings may be null.
 */
internal fun pairMonthWithHolidaySettings(
    month: YearMonth,
    entity: HolidaySettingsEntity?,
): Pair<YearMonth, HolidaySettingsEntity?> = month to entity
