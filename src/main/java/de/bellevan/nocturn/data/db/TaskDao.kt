/*
 * Room access to the tasks table: a Flow over a due-day range that re-emits when the table
 * changes, a one-shot lookup by id, and suspend writes keyed on the entity's id.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {
    /** Tasks due within the inclusive day range, completed ones included. */
    @Query("SELECT * FROM tasks WHERE dueEpochDay BETWEEN :fromEpochDay AND :toEpochDay ORDER BY dueEpochDay, id")
    fun observeRange(fromEpochDay: Long, toEpochDay: Long): Flow<List<TaskEntity>>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM tasks WHERE id = :id")
    suspend fun getById(id: Long): TaskEntity?

    @Insert
    suspend fun insert(task: TaskEntity): Long

    @Update
    suspend fun update(task: TaskEntity)

    @Delete
    suspend fun delete(task: TaskEntity)
}
