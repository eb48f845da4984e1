/*
 * Writes holidays and reads them per region, as a live list overlapping a day window or as a
 * yearly count.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HolidayDao {

    /**
     * Rows that clash with the unique key of region, type, start day and name are skipped, so
     * existing rows stay unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(holidays: List<HolidayEntity>)

    /**
     * Overlap test: a holiday on days 5 to 9 matches the window 8 to 20, since 9 >= 8 and 5 <= 20.
     */
    @Query(
        "SELECT * FROM holidays" +
        " WHERE subdivisionCode = :subdivisionCode" +
        " AND endEpochDay >= :fromEpochDay" +
        " AND startEpochDay <= :toEpochDay" +
        " ORDER BY startEpochDay ASC, type ASC"
    )
    fun observeRange(subdivisionCode: String, fromEpochDay: Long, toEpochDay: Long): Flow<List<HolidayEntity>>

    /** Returns the number of holidays stored for a given region and type within a year range. */
    @Query(
        "SELECT COUNT(*) FROM holidays" +
        " WHERE subdivisionCode = :subdivisionCode" +
        " AND type = :type" +
        " AND startEpochDay >= :yearStartEpochDay" +
        " AND startEpochDay <= :yearEndEpochDay"
    )
    suspend fun countForYear(subdivisionCode: String, type: String, yearStartEpochDay: Long, yearEndEpochDay: Long): Int
}
