/*
 * Room access to shift rotations and their cycles; each cycle is stored as rotation_days rows
 * keyed by rotationId and read back ordered by dayIndex.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface RotationDao {
    @Query("SELECT * FROM rotations ORDER BY id")
    fun observeAll(): Flow<List<RotationEntity>>

    @Query("SELECT * FROM rotations WHERE jobId = :jobId ORDER BY id")
    fun observeForJob(jobId: Long): Flow<List<RotationEntity>>

    @Query("SELECT * FROM rotations WHERE id = :id")
    suspend fun getById(id: Long): RotationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(rotation: RotationEntity): Long

    @Update
    suspend fun update(rotation: RotationEntity)

    @Delete
    suspend fun delete(rotation: RotationEntity)

    /**
     * Emits the cycle starting at the lowest dayIndex; rows with a null shiftId are off days and
     * stay in the list.
     */
    @Query("SELECT * FROM rotation_days WHERE rotationId = :rotationId ORDER BY dayIndex")
    fun observeDays(rotationId: Long): Flow<List<RotationDayEntity>>

    /** One-shot version of [observeDays]. */
    @Query("SELECT * FROM rotation_days WHERE rotationId = :rotationId ORDER BY dayIndex")
    suspend fun getDaysOnce(rotationId: Long): List<RotationDayEntity>

    /**
     * REPLACE overwrites rows whose id already exists, and rows passed with id 0 get fresh ids.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDays(days: List<RotationDayEntity>)

    /**
     * Clears every day of one rotation, so calling it before insertDays rewrites a cycle with no
     * leftover positions, e.g. when it shrinks from 7 days to 5.
     */
    @Query("DELETE FROM rotation_days WHERE rotationId = :rotationId")
    suspend fun deleteDays(rotationId: Long)
}
