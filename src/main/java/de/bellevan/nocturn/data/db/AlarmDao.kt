/*
 * Declares the alarm queries: a live list sorted by time of day, lookups by id and for the
 * automatic wake-up alarm, and suspending writes.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AlarmDao {
    /** All alarms, earliest time of day first. */
    @Query("SELECT * FROM alarms ORDER BY hour, minute")
    fun observeAll(): Flow<List<AlarmEntity>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM alarms WHERE id = :id")
    suspend fun getById(id: Long): AlarmEntity?

    /** The automatic shift wake-up alarm, or null if there is none. */
    @Query("SELECT * FROM alarms WHERE autoShiftWakeupEpochDay IS NOT NULL LIMIT 1")
    suspend fun getAutoShiftWakeupAlarm(): AlarmEntity?

    @Insert
    suspend fun insert(alarm: AlarmEntity): Long

    /**
     * Finds the row by the entity's id, and an id with no stored row changes nothing.
     */
    @Update
    suspend fun update(alarm: AlarmEntity)

    @Delete
    suspend fun delete(alarm: AlarmEntity)
}
