/*
 * Declares the Room access to the CalDAV account table. It offers a reactive read that re-emits
 * whenever the table changes, a one-shot read, and whole-row insert, update and delete keyed by
 * id.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Reads return one row, or null when no account exists.
 */
@Dao
interface CalDavAccountDao {
    @Query("SELECT * FROM caldav_accounts LIMIT 1")
    fun observeAccount(): Flow<CalDavAccountEntity?>

    @Query("SELECT * FROM caldav_accounts LIMIT 1")
    suspend fun getAccountOnce(): CalDavAccountEntity?

    @Insert
    suspend fun insert(account: CalDavAccountEntity): Long

    /**
     * Rewrites every column of the row whose id matches.
     */
    @Update
    suspend fun update(account: CalDavAccountEntity)

    @Delete
    suspend fun delete(account: CalDavAccountEntity)
}
