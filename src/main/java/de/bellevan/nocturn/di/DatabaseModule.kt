/*
 * Supplies the Room database and its DAOs to Hilt injection. provideDatabase builds a single
 * NocturnDatabase, kept by the Singleton scope and stored in the file nocturn.db. Every DAO
 * provider receives that same instance and returns the matching accessor, so all DAOs work on one
 * database.
 */
package de.bellevan.nocturn.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import de.bellevan.nocturn.data.db.AlarmDao
import de.bellevan.nocturn.data.db.AppointmentDao
import de.bellevan.nocturn.data.db.CalDavAccountDao
import de.bellevan.nocturn.data.db.CalendarEntryDao
import de.bellevan.nocturn.data.db.HolidayDao
import de.bellevan.nocturn.data.db.HolidaySettingsDao
import de.bellevan.nocturn.data.db.IoBrokerAccountDao
import de.bellevan.nocturn.data.db.JobDao
import de.bellevan.nocturn.data.db.LessonDao
import de.bellevan.nocturn.data.db.ManualShiftEntryDao
import de.bellevan.nocturn.data.db.NocturnDatabase
import de.bellevan.nocturn.data.db.RotationDao
import de.bellevan.nocturn.data.db.ShiftDao
import de.bellevan.nocturn.data.db.SyncedEventDao
import de.bellevan.nocturn.data.db.TaskDao
import javax.inject.Singleton

@Module
object DatabaseModule {

    /**
     * The application context keeps the database from holding on to an Activity. On a downgrade,
     * where the installed schema is newer than the code's, Room drops and recreates all tables and
     * their data is lost. An upgrade without a registered migration still fails when the database
     * is opened.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): NocturnDatabase =
        Room.databaseBuilder(context, NocturnDatabase::class.java, "nocturn.db")
            .fallbackToDestructiveMigrationOnDowngrade()
            .build()

    /**
     * The DAO providers carry no scope, so each injection calls the accessor again on the shared
     * database instead of Hilt caching the DAO.
     */
    @Provides
    fun provideAlarmDao(db: NocturnDatabase): AlarmDao = db.alarmDao()

    @Provides
    fun provideJobDao(db: NocturnDatabase): JobDao = db.jobDao()

    @Provides
    fun provideShiftDao(db: NocturnDatabase): ShiftDao = db.shiftDao()

    @Provides
    fun provideRotationDao(db: NocturnDatabase): RotationDao = db.rotationDao()

    @Provides
    fun provideCalendarEntryDao(db: NocturnDatabase): CalendarEntryDao = db.calendarEntryDao()

    @Provides
    fun provideLessonDao(db: NocturnDatabase): LessonDao = db.lessonDao()

    @Provides
    fun provideAppointmentDao(db: NocturnDatabase): AppointmentDao = db.appointmentDao()

    @Provides
    fun provideCalDavAccountDao(db: NocturnDatabase): CalDavAccountDao = db.calDavAccountDao()

    @Provides
    fun provideSyncedEventDao(db: NocturnDatabase): SyncedEventDao = db.syncedEventDao()

    @Provides
    fun provideManualShiftEntryDao(db: NocturnDatabase): ManualShiftEntryDao = db.manualShiftEntryDao()

    @Provides
    fun provideHolidaySettingsDao(db: NocturnDatabase): HolidaySettingsDao = db.holidaySettingsDao()

    @Provides
    fun provideHolidayDao(db: NocturnDatabase): HolidayDao = db.holidayDao()

    @Provides
    fun provideIoBrokerAccountDao(db: NocturnDatabase): IoBrokerAccountDao = db.ioBrokerAccountDao()

    /**
     * Like the providers above, this only forwards to the database. A new DAO needs both an
     * accessor on NocturnDatabase and a provider here before it can be injected.
     */
    @Provides
    fun provideTaskDao(db: NocturnDatabase): TaskDao = db.taskDao()
}
