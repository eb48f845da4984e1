/*
 * Room access to shifts placed by hand on single dates, read either as a flow over a date window
 * or once as upcoming entries.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ManualShiftEntryDao {
    /**
     * BETWEEN includes both ends, so 100 to 106 covers seven epoch days.
     */
    @Query("SELECT * FROM manual_shift_entries WHERE dateEpochDay BETWEEN :fromEpochDay AND :toEpochDay")
    fun observeRange(fromEpochDay: Long, toEpochDay: Long): Flow<List<ManualShiftEntryEntity>>

    /**
     * Entries dated exactly fromEpochDay count as upcoming because the comparison is >=.
     */
    @Query("SELECT * FROM manual_shift_entries WHERE shiftId IN (:shiftIds) AND dateEpochDay >= :fromEpochDay")
    suspend fun getUpcomingForShiftIds(shiftIds: List<Long>, fromEpochDay: Long): List<ManualShiftEntryEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: ManualShiftEntryEntity): Long

    @Delete
    suspend fun delete(entry: ManualShiftEntryEntity)
}
