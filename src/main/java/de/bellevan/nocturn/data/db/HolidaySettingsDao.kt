/*
 * Reads and writes one holiday-settings row; insert aborts on an existing id, so a row is inserted
 * once and changed afterwards through update.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface HolidaySettingsDao {

    /**
     * Emits null while the table is empty.
     */
    @Query("SELECT * FROM holiday_settings LIMIT 1")
    fun observe(): Flow<HolidaySettingsEntity?>

    @Query("SELECT * FROM holiday_settings LIMIT 1")
    suspend fun getOnce(): HolidaySettingsEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: HolidaySettingsEntity): Long

    @Update
    suspend fun update(entity: HolidaySettingsEntity)
}
