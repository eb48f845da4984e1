/*
 * Stores one ioBroker server account and sends requests to the client with its saved details.
 * Host, port, scheme and username go in the database, and the password goes in a separate
 * credentials store keyed by the account id. Before inserting a new account, connect removes
 * whatever account getAccountOnce returns. fetchDataPoints and turnOn read the stored account on
 * each call and return a failed Result when none exists.
 */
package de.bellevan.nocturn.iobroker

import de.bellevan.nocturn.data.db.IoBrokerAccountDao
import de.bellevan.nocturn.data.db.IoBrokerAccountEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class IoBrokerRepository @Inject constructor(
    private val client: IoBrokerClient,
    private val credentialsStore: IoBrokerCredentialsStore,
    private val accountDao: IoBrokerAccountDao,
) {
    fun observeAccount(): Flow<IoBrokerAccountEntity?> = accountDao.observeAccount()

    suspend fun testConnection(
        host: String, port: Int, useHttps: Boolean,
        username: String, password: String,
    ): Boolean = client.checkHealth(host, port, useHttps, username, password)

    suspend fun connect(
        host: String, port: Int, useHttps: Boolean,
        username: String, password: String,
    ): Long {
        // Removing the previous account first clears its password and row, so the old credentials
        // do not stay behind next to the new entry.
        disconnect()
        // Host and username are trimmed, but the password is kept as typed; the id returned by
        // insert becomes the key for the password.
        val id = accountDao.insert(
            IoBrokerAccountEntity(
                host = host.trim(),
                port = port,
                useHttps = useHttps,
                username = username.trim(),
            )
        )
        // This has to run after insert, because the password is stored under the id the database
        // generated.
        credentialsStore.savePassword(id, password)
        return id
    }

    suspend fun disconnect() {
        val existing = accountDao.getAccountOnce() ?: return
        // The password is cleared before the row is deleted, while its id is still at hand.
        credentialsStore.clearPassword(existing.id)
        accountDao.delete(existing)
    }

    suspend fun fetchDataPoints(): Result<List<IoBrokerDataPoint>> {
        val account = accountDao.getAccountOnce()
            ?: return Result.failure(IllegalStateException("Kein ioBroker-Server verbunden"))
        // A missing stored password becomes an empty string, so the request is still sent rather
        // than failing here.
        val password = credentialsStore.getPassword(account.id) ?: ""
        return client.fetchDataPoints(
            host = account.host,
            port = account.port,
            useHttps = account.useHttps,
            username = account.username,
            password = password,
        )
    }

    suspend fun turnOn(dataPointId: String): Result<Unit> {
        val account = accountDao.getAccountOnce()
            ?: return Result.failure(IllegalStateException("Kein ioBroker-Server verbunden"))
        val password = credentialsStore.getPassword(account.id) ?: ""
        // Switching on means writing the string "true" to the given data point.
        return client.setState(
            host = account.host,
            port = account.port,
            useHttps = account.useHttps,
            username = account.username,
            password = password,
            dataPointId = dataPointId,
            value = "true",
        )
    }
}
