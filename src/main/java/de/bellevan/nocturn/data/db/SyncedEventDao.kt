/*
 * Declares suspend reads and writes on synced_events. Every read filters by accountId and type, so
 * results hold only that account's rows of one kind. getByLocalKey returns at most one row, or
 * null. deleteAllForAccount clears an account's rows of every type.
 */
package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface SyncedEventDao {
    @Query("SELECT * FROM synced_events WHERE accountId = :accountId AND type = :type")
    suspend fun getForAccountAndType(accountId: Long, type: String): List<SyncedEventEntity>

    @Query("SELECT * FROM synced_events WHERE accountId = :accountId AND type = :type AND localKey = :localKey LIMIT 1")
    suspend fun getByLocalKey(accountId: Long, type: String, localKey: String): SyncedEventEntity?

    @Insert
    suspend fun insert(event: SyncedEventEntity): Long

    @Update
    suspend fun update(event: SyncedEventEntity)

    @Delete
    suspend fun delete(event: SyncedEventEntity)

    @Query("DELETE FROM synced_events WHERE accountId = :accountId")
    suspend fun deleteAllForAccount(accountId: Long)
}
