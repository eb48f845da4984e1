package de.bellevan.nocturn.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table; an id of 0 lets autoGenerate assign a fresh key on insert.
 */
@Entity(tableName = "iobroker_accounts")
data class IoBrokerAccountEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val host: String,
    val port: Int,
    val useHttps: Boolean = false,
    val username: String = ""
)
