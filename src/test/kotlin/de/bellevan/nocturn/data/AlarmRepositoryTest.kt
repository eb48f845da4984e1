/*
 * Takes one alarm through AlarmRepository against a database from DatabaseModule: save, change
 * through a second save, observe, delete. The second save passes a copy carrying the stored id.
 * Because single() succeeds afterwards, that save replaced the row instead of adding another.
 */
package de.bellevan.nocturn.data

import androidx.test.core.app.ApplicationProvider
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.repository.AlarmRepository
import de.bellevan.nocturn.di.DatabaseModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AlarmRepositoryTest {

    @Test
    fun alarmIsSavedObservedUpdatedAndDeleted() = runBlocking {
        val db = DatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext())
        val repository = AlarmRepository(DatabaseModule.provideAlarmDao(db))

        // getById reads back the row under the id returned by save.
        val id = repository.save(AlarmEntity(hour = 6, minute = 45, label = "Früh", repeatDays = 31))
        repository.save(repository.getById(id)!!.copy(enabled = false))

        // first() takes the flow's current list of rows.
        val stored = repository.observeAll().first().single()
        assertEquals(listOf(id, 6, 45, "Früh", 31, false),
            listOf(stored.id, stored.hour, stored.minute, stored.label, stored.repeatDays, stored.enabled))

        repository.delete(stored)
        // After the delete the observed table is empty.
        assertEquals(emptyList<AlarmEntity>(), repository.observeAll().first())
        db.close()
    }
}
