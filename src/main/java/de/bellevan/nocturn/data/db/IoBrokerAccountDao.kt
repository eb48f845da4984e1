package de.bellevan.nocturn.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Reads return one row, or null when no account exists.
 */
@Dao
interface IoBrokerAccountDao {
    /** Observes the configured ioBroker account, or null if not set up. */
    @Query("SELECT * FROM iobroker_accounts LIMIT 1")
    fun observeAccount(): Flow<IoBrokerAccountEntity?>

    /** One-shot read of the configured account. */
    @Query("SELECT * FROM iobroker_accounts LIMIT 1")
    suspend fun getAccountOnce(): IoBrokerAccountEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(account: IoBrokerAccountEntity): Long

    /**
     * Matches by primary key, and a key with no stored row changes nothing.
     */
    @Update
    suspend fun update(account: IoBrokerAccountEntity)

    /**
     * Deletes only the row with this primary key.
     */
    @Delete
    suspend fun delete(account: IoBrokerAccountEntity)
}
