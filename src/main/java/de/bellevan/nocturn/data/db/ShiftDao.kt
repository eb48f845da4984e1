/*
 * Declares the Room access to the shifts table. It offers two flows that emit again on every
 * change, one-shot lookups by id or by wake-up setting, and single-row insert, update and delete.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ShiftDao {
    @Query("SELECT * FROM shifts WHERE jobId = :jobId ORDER BY id")
    fun observeForJob(jobId: Long): Flow<List<ShiftEntity>>

    @Query("SELECT * FROM shifts ORDER BY id")
    fun observeAll(): Flow<List<ShiftEntity>>

    @Query("SELECT * FROM shifts WHERE id = :id")
    suspend fun getById(id: Long): ShiftEntity?

    /** Shifts with a latest wake-up time, the ones the automatic wake-up alarm follows. */
    @Query("SELECT * FROM shifts WHERE latestWakeupHour IS NOT NULL")
    suspend fun getAllWithWakeupConfigured(): List<ShiftEntity>

    /**
     * Returns the new row id; a shift passed in with id 0 gets one chosen by SQLite.
     */
    @Insert
    suspend fun insert(shift: ShiftEntity): Long

    @Update
    suspend fun update(shift: ShiftEntity)

    @Delete
    suspend fun delete(shift: ShiftEntity)
}
