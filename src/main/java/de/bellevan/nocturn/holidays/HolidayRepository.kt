/*
 * Caches holidays for a subdivision in the local database, filling it from the remote api one year
 * at a time, and stores one row of holiday display settings. Callers observe settings and holiday
 * ranges as flows straight from the DAOs, so rows inserted by ensureYearLoaded reach observers
 * through the database rather than through a return value. All year loads share one mutex, so the
 * check for cached rows and the following insert never interleave between two concurrent calls.
 */
package de.bellevan.nocturn.holidays

import de.bellevan.nocturn.data.db.HolidayDao
import de.bellevan.nocturn.data.db.HolidayEntity
import de.bellevan.nocturn.data.db.HolidaySettingsDao
import de.bellevan.nocturn.data.db.HolidaySettingsEntity
import de.bellevan.nocturn.data.db.HolidayType
import java.time.LocalDate
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class HolidayRepository @Inject constructor(
    private val api: HolidaysApi,
    private val holidayDao: HolidayDao,
    private val settingsDao: HolidaySettingsDao
) {
    private val loadMutex = Mutex()

    fun observeSettings(): Flow<HolidaySettingsEntity?> = settingsDao.observe()

    suspend fun saveSettings(
        subdivisionCode: String,
        subdivisionLabel: String,
        showPublicHolidays: Boolean,
        showSchoolHolidays: Boolean
    ) {
        // The stored row's id is reused so update overwrites that row; when nothing is stored yet,
        // id 0 is passed to insert.
        val existing = settingsDao.getOnce()
        val entity = HolidaySettingsEntity(
            id = existing?.id ?: 0L,
            subdivisionCode = subdivisionCode,
            subdivisionLabel = subdivisionLabel,
            showPublicHolidays = showPublicHolidays,
            showSchoolHolidays = showSchoolHolidays
        )
        if (existing == null) settingsDao.insert(entity) else settingsDao.update(entity)
    }

    fun observeHolidays(subdivisionCode: String, fromEpochDay: Long, toEpochDay: Long): Flow<List<HolidayEntity>> =
        holidayDao.observeRange(subdivisionCode, fromEpochDay, toEpochDay)

    /** Fetches and stores holidays of every type that has no cached entries for [year]; failed fetches are skipped. */
    suspend fun ensureYearLoaded(subdivisionCode: String, year: Int): Unit = loadMutex.withLock {
        // Inclusive epoch-day bounds of the calendar year, for example 1 January through 31
        // December of 2025.
        val from = LocalDate.of(year, 1, 1).toEpochDay()
        val to = LocalDate.of(year, 12, 31).toEpochDay()

        // A type counts as missing only with zero cached rows in the range, so a type with any
        // stored entry is never refetched for that year.
        val missingTypes = HolidayType.entries.filter { type ->
            holidayDao.countForYear(subdivisionCode, type.name, from, to) == 0
        }
        if (missingTypes.isEmpty()) return

        // A failing fetch becomes an empty list, leaving that type uncached so a later call tries
        // it again.
        val fresh = missingTypes.flatMap { type ->
            runCatching { api.fetchHolidays(subdivisionCode, year, type) }.getOrDefault(emptyList())
        }
        // With every fetch empty or failed, nothing is written.
        if (fresh.isNotEmpty()) holidayDao.insertAll(fresh)
    }
}
