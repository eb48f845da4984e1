/*
 * Confirms sustained movement and calls the callback given to start once, using one listener
 * shared by the step counter, accelerometer and gyroscope. Step counts confirm once at least six
 * steps past the first reading arrive and at least 3.5 s have passed since start. Accelerometer
 * and gyroscope readings only count when they pass their thresholds, and they must form an
 * unbroken streak lasting 3.5 s. start resets the baseline, streak and start time, and confirm
 * then stop unregisters everything.
 */
package de.bellevan.nocturn.monitoring

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Minimum jump in acceleration magnitude between consecutive accelerometer readings, in m/s², for
 * a reading to count as movement.
 */
private const val ACCEL_DELTA_THRESHOLD = 4.0f
private const val GYRO_MAGNITUDE_THRESHOLD = 1.2f
private const val MOVEMENT_GAP_TOLERANCE_MILLIS = 600L
private const val STEP_THRESHOLD = 6
private const val SUSTAINED_MOVEMENT_MILLIS = 3500L

/**
 * Confirms sustained movement from step counter, accelerometer and gyroscope readings.
 */
class SensorMovementMonitor(context: Context) : MovementMonitor {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private var onConfirmed: (() -> Unit)? = null
    private var baselineSteps: Float? = null
    /**
     * Null means no streak is running; the next movement sample then opens one.
     */
    private var movementStreakStartElapsedMillis: Long? = null
    private var monitoringStartElapsedMillis = 0L
    private var lastMovementEventElapsedMillis = 0L
    /**
     * Starts at gravity, so a first reading from a device at rest gives a delta near zero; start
     * does not reset it.
     */
    private var lastAccelMagnitude = SensorManager.GRAVITY_EARTH

    override fun start(onConfirmed: () -> Unit) {
        this.onConfirmed = onConfirmed
        baselineSteps = null
        movementStreakStartElapsedMillis = null
        monitoringStartElapsedMillis = SystemClock.elapsedRealtime()

        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)?.let { sensor ->
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let { sensor ->
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
        }
        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)?.let { sensor ->
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)
        }
    }

    override fun stop() {
        sensorManager.unregisterListener(listener)
        onConfirmed = null
    }

    /**
     * A single listener for all three sensors, so one unregisterListener call in stop detaches
     * them all.
     */
    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            when (event.sensor.type) {
                Sensor.TYPE_STEP_COUNTER -> handleStepCounter(event.values[0])
                Sensor.TYPE_ACCELEROMETER -> {
                    val nextMagnitude = sqrt(
                        event.values[0] * event.values[0] +
                            event.values[1] * event.values[1] +
                            event.values[2] * event.values[2],
                    )
                    // Example: magnitude rising from 9.8 to 14.2 gives a delta of 4.4, which is
                    // above 4 and counts as a movement sample.
                    val delta = abs(nextMagnitude - lastAccelMagnitude)
                    lastAccelMagnitude = nextMagnitude
                    if (delta > ACCEL_DELTA_THRESHOLD) {
                        onMovementSample()
                    }
                }
                Sensor.TYPE_GYROSCOPE -> {
                    val magnitude = sqrt(
                        event.values[0] * event.values[0] +
                            event.values[1] * event.values[1] +
                            event.values[2] * event.values[2],
                    )
                    if (magnitude > GYRO_MAGNITUDE_THRESHOLD) {
                        onMovementSample()
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
    }

    private fun handleStepCounter(totalStepsSinceBoot: Float) {
        val baseline = baselineSteps
        // The counter is cumulative since boot, so the first reading after start becomes the
        // baseline and cannot confirm by itself.
        if (baseline == null) {
            baselineSteps = totalStepsSinceBoot
            return
        }

        val sinceMonitorMillis = SystemClock.elapsedRealtime() - monitoringStartElapsedMillis
        val stepsDelta = totalStepsSinceBoot - baseline
        // Example: baseline 1200 and a reading of 1206 arriving 4 s after start confirms; the same
        // reading after 2 s does not.
        if (stepsDelta >= STEP_THRESHOLD && sinceMonitorMillis >= SUSTAINED_MOVEMENT_MILLIS) {
            confirm()
        }
    }

    private fun onMovementSample() {
        val now = SystemClock.elapsedRealtime()
        val streakStart = movementStreakStartElapsedMillis
        // A gap of more than 600 ms since the last sample restarts the streak at now; samples at
        // 0, 500 and 1000 ms stay in one streak.
        val startedNewStreak =
            streakStart == null ||
                now - lastMovementEventElapsedMillis > MOVEMENT_GAP_TOLERANCE_MILLIS
        // The !! holds because a null streakStart already makes startedNewStreak true.
        val activeStreakStart = if (startedNewStreak) now else streakStart!!

        movementStreakStartElapsedMillis = activeStreakStart
        lastMovementEventElapsedMillis = now

        if (now - activeStreakStart >= SUSTAINED_MOVEMENT_MILLIS) {
            confirm()
        }
    }

    /**
     * The callback runs before stop; stop then clears onConfirmed, so a later confirm invokes
     * nothing.
     */
    private fun confirm() {
        onConfirmed?.invoke()
        stop()
    }
}
