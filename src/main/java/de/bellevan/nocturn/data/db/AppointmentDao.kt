/*
 * Declares the Room access to the appointments table. It offers a reactive day-range read,
 * one-shot reads by key, by pending upload and by reminder, and whole-row insert, update and
 * delete.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AppointmentDao {
    /**
     * Appointments overlapping the inclusive day range, so one from day 100 to 110 appears for
     * 105–120.
     */
    @Query("SELECT * FROM appointments WHERE endEpochDay >= :fromEpochDay AND startEpochDay <= :toEpochDay ORDER BY startEpochMillis")
    fun observeRange(fromEpochDay: Long, toEpochDay: Long): Flow<List<AppointmentEntity>>

    @Query("SELECT * FROM appointments WHERE id = :id")
    suspend fun getById(id: Long): AppointmentEntity?

    /** Appointments changed locally and not yet pushed to Nextcloud. */
    @Query("SELECT * FROM appointments WHERE dirty = 1")
    suspend fun getDirty(): List<AppointmentEntity>

    /**
     * Spans all days and keeps every row whose reminder is set, including a reminder of 0 minutes.
     */
    @Query("SELECT * FROM appointments WHERE reminderMinutesBefore IS NOT NULL")
    suspend fun getAllWithReminder(): List<AppointmentEntity>

    /**
     * Returns the row's key, a fresh one when the entity's id is 0.
     */
    @Insert
    suspend fun insert(appointment: AppointmentEntity): Long

    @Update
    suspend fun update(appointment: AppointmentEntity)

    @Delete
    suspend fun delete(appointment: AppointmentEntity)
}
