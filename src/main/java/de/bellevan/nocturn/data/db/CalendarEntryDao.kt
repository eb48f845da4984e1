package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Day arguments count days since the epoch, and BETWEEN is inclusive, so 10 to 16 spans seven
 * days. Parameters named rotationId are matched against the rotationId column.
 */
@Dao
interface CalendarEntryDao {
    /** Reactive flow for a date range. */
    @Query("SELECT * FROM calendar_entries WHERE dateEpochDay BETWEEN :fromEpochDay AND :toEpochDay ORDER BY dateEpochDay ASC, id ASC")
    fun observeRange(fromEpochDay: Long, toEpochDay: Long): Flow<List<CalendarEntryEntity>>

    /** All entries for a specific date. */
    @Query("SELECT * FROM calendar_entries WHERE dateEpochDay = :epochDay AND rotationId = :rotationId ORDER BY id ASC")
    suspend fun getForDate(epochDay: Long, rotationId: Long): List<CalendarEntryEntity>

    /**
     * IGNORE skips rows whose id already exists and leaves the stored row unchanged. New rows
     * carry id 0 and get a generated id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(entries: List<CalendarEntryEntity>)

    /**
     * Removes every day slot of that rotation, past dates included.
     */
    @Query("DELETE FROM calendar_entries WHERE rotationId = :rotationId")
    suspend fun deleteForRotation(rotationId: Long)

    /**
     * Both bounds are inclusive. The rotation's entries outside the range are kept.
     */
    @Query("DELETE FROM calendar_entries WHERE rotationId = :rotationId AND dateEpochDay BETWEEN :fromEpochDay AND :toEpochDay")
    suspend fun deleteForRotationInRange(rotationId: Long, fromEpochDay: Long, toEpochDay: Long)

    /**
     * Returns all calendar entries with a shift on or after [fromEpochDay] for the given [rotationId].
     */
    @Query("SELECT * FROM calendar_entries WHERE rotationId = :rotationId AND shiftId IS NOT NULL AND dateEpochDay >= :fromEpochDay ORDER BY dateEpochDay ASC")
    suspend fun getNextWithShift(rotationId: Long, fromEpochDay: Long): List<CalendarEntryEntity>

    /**
     * Fetch calendar entries with a shift on or after [fromEpochDay], filtered by a list of
     * [shiftIds], ordered by date ascending.
     */
    @Query("SELECT * FROM calendar_entries WHERE dateEpochDay >= :fromEpochDay AND shiftId IN (:shiftIds) ORDER BY dateEpochDay ASC")
    suspend fun getUpcomingForShiftIds(shiftIds: List<Long>, fromEpochDay: Long): List<CalendarEntryEntity>

    /** One-shot read of all shift-bearing entries within a date range. */
    @Query("SELECT * FROM calendar_entries WHERE shiftId IS NOT NULL AND dateEpochDay BETWEEN :fromEpochDay AND :toEpochDay ORDER BY dateEpochDay ASC")
    suspend fun getRangeWithShiftOnce(fromEpochDay: Long, toEpochDay: Long): List<CalendarEntryEntity>
}
