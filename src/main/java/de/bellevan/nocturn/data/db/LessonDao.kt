/*
 * Room access to a job's lessons: a week-long flow sorted by weekday and start time, per-day
 * lists, and the day's first lesson.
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
interface LessonDao {
    /**
     * Sorting by startHour and then startMinute puts lessons in time order within a day, e.g. 8:45
     * before 9:05.
     */
    @Query("SELECT * FROM lessons WHERE jobId = :jobId ORDER BY weekday, startHour, startMinute")
    fun observeForJob(jobId: Long): Flow<List<LessonEntity>>

    /**
     * Returns an empty list when the job has no lesson on that weekday, while the earliest-lesson
     * query below returns null.
     */
    @Query("SELECT * FROM lessons WHERE jobId = :jobId AND weekday = :weekday ORDER BY startHour, startMinute")
    suspend fun getForJobAndWeekday(jobId: Long, weekday: Int): List<LessonEntity>

    /** First (earliest) lesson of the day. */
    @Query("SELECT * FROM lessons WHERE jobId = :jobId AND weekday = :weekday ORDER BY startHour, startMinute LIMIT 1")
    suspend fun getFirstForJobAndWeekday(jobId: Long, weekday: Int): LessonEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(lesson: LessonEntity): Long

    @Update
    suspend fun update(lesson: LessonEntity)

    @Delete
    suspend fun delete(lesson: LessonEntity)
}
