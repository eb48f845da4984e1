/*
 * Backs the alarm list and edit screens. It exposes the stored alarms, the rotation and timetable
 * choices, the ioBroker link state and data points, and the current weather as state flows, and it
 * turns user actions into repository writes followed by scheduler calls. Flows taken from
 * repositories stay shared while someone collects them and for five seconds after. Weather and
 * data points are filled only when their load methods are called. Each write saves first and then
 * schedules or cancels, except delete, which cancels before it removes the row.
 */
package de.bellevan.nocturn.alarm

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.bellevan.nocturn.calendar.ShiftWakeupAlarmSyncer
import de.bellevan.nocturn.data.db.AlarmEntity
import de.bellevan.nocturn.data.db.JobMode
import de.bellevan.nocturn.data.repository.AlarmRepository
import de.bellevan.nocturn.data.repository.CalendarRepository
import de.bellevan.nocturn.iobroker.IoBrokerDataPoint
import de.bellevan.nocturn.iobroker.IoBrokerRepository
import de.bellevan.nocturn.onboarding.AppPreferences
import de.bellevan.nocturn.weather.DetailedWeather
import de.bellevan.nocturn.weather.WeatherRepository
import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AlarmListViewModel @Inject constructor(
    private val alarmRepository: AlarmRepository,
    private val alarmScheduler: AlarmScheduler,
    private val calendarRepository: CalendarRepository,
    private val ioBrokerRepository: IoBrokerRepository,
    private val weatherRepository: WeatherRepository,
    private val shiftWakeupAlarmSyncer: ShiftWakeupAlarmSyncer,
    appPreferences: AppPreferences
) : ViewModel() {

    init {
        // The wake-up sync runs once each time this model is created and is not awaited, so the
        // alarm list can emit before the sync ends.
        viewModelScope.launch { shiftWakeupAlarmSyncer.sync() }
    }

    val alarms: StateFlow<List<AlarmEntity>> = alarmRepository.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val weatherEnabled = appPreferences.weatherEnabled

    /** The alarm on the edit screen, held here so that its edits outlive a visit to the sound picker. */
    val editing = mutableStateOf<AlarmEntity?>(null)

    private val _weather = MutableStateFlow<DetailedWeather?>(null)
    val weather: StateFlow<DetailedWeather?> = _weather

    /**
     * This is true whenever an account is stored, and false until the first emission arrives.
     */
    val ioBrokerConnected: StateFlow<Boolean> = ioBrokerRepository.observeAccount()
        .map { it != null }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), initialValue = false)

    private val _ioBrokerDataPoints = MutableStateFlow<List<IoBrokerDataPoint>>(emptyList())
    val ioBrokerDataPoints: StateFlow<List<IoBrokerDataPoint>> = _ioBrokerDataPoints

    val rotationOptions: StateFlow<List<RotationOption>> = combine(
        calendarRepository.observeAllRotations(),
        calendarRepository.observeJobs()
    ) { rotations, jobs ->
        val jobNameById = jobs.associate { it.id to it.name }
        val rotationOpts = rotations.map { rotation ->
            val jobName = jobNameById[rotation.jobId] ?: ""
            RotationOption(
                label = "${rotation.name} · $jobName",
                rotationId = rotation.id
            )
        }
        // Student-mode jobs follow all rotations. Each option sets either rotationId or
        // timetableJobId.
        val studentOpts = jobs.filter { it.mode == JobMode.STUDENT.name }.map { job ->
            RotationOption(
                label = "Stundenplan · ${job.name}",
                timetableJobId = job.id
            )
        }
        // Rotation options come first and timetable options follow, each group in the order its
        // source emitted.
        rotationOpts + studentOpts
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun loadWeather() {
        // The preference is read once per call. When weather is off, any value fetched earlier
        // stays in place.
        if (!weatherEnabled.value) return
        viewModelScope.launch {
            _weather.value = weatherRepository.currentWeather()
        }
    }

    fun refreshIoBrokerDataPoints() {
        viewModelScope.launch {
            // On failure the previous list is kept and nothing is reported to the screen.
            ioBrokerRepository.fetchDataPoints().onSuccess {
                _ioBrokerDataPoints.value = it
            }
        }
    }

    fun createAlarm(hour: Int, minute: Int, repeatDays: Int = 0) {
        viewModelScope.launch {
            val alarm = AlarmEntity(hour = hour, minute = minute, enabled = true, repeatDays = repeatDays)
            val id = alarmRepository.save(alarm)
            // The copy carries the id that save returned, so the scheduler gets the stored row's
            // id rather than the entity's default id.
            alarmScheduler.schedule(alarm.copy(id = id))
        }
    }

    // The edit screen leaves right after setEnabled, save and delete, which clears this model:
    // NonCancellable lets the write and the scheduling finish.
    fun setEnabled(alarm: AlarmEntity, enabled: Boolean) {
        viewModelScope.launch(NonCancellable) {
            val updated = alarm.copy(enabled = enabled)
            alarmRepository.save(updated)
            // Disabling cancels by id and enabling schedules the saved copy, so the scheduler
            // matches the stored enabled flag.
            if (!enabled) alarmScheduler.cancel(updated.id) else alarmScheduler.schedule(updated)
        }
    }

    fun save(alarm: AlarmEntity) {
        viewModelScope.launch(NonCancellable) {
            alarmRepository.save(alarm)
            if (!alarm.enabled) alarmScheduler.cancel(alarm.id) else alarmScheduler.schedule(alarm)
        }
    }

    fun delete(alarm: AlarmEntity) {
        viewModelScope.launch(NonCancellable) {
            // Cancelling comes before the delete, so the pending trigger is removed while the
            // alarm's id is still known.
            alarmScheduler.cancel(alarm.id)
            alarmRepository.delete(alarm)
        }
    }
}
