package de.bellevan.nocturn.monitoring

import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

/**
 * Combines [HealthConnectMovementMonitor] and [SensorMovementMonitor]:
 * confirmation fires when *either* detects movement. Both monitors run side by
 * side and [onConfirmed] fires at most once per [start]; the sensor monitor is
 * created lazily on first use.
 */
class CombinedMovementMonitor @Inject constructor(
    private val healthConnectMonitor: HealthConnectMovementMonitor,
    private val sensorMonitorFactory: SensorMovementMonitorFactory,
) : MovementMonitor {

    private val confirmed = AtomicBoolean(false)
    /**
     * The factory is called once, on the first start.
     */
    private val sensorMonitor by lazy { sensorMonitorFactory.create() }

    override fun start(onConfirmed: () -> Unit) {
        // Reset so a monitor that confirmed on an earlier start can fire again.
        confirmed.set(false)

        val handle: () -> Unit = {
            // Both monitors may report at once from their own threads; only one passes.
            if (confirmed.compareAndSet(false, true)) {
                // Both monitors are stopped before the callback so the other one cannot report
                // again; the confirmed flag absorbs a report already under way.
                stop()
                onConfirmed()
            }
        }

        healthConnectMonitor.start(handle)

        // Keep the sensor monitor running alongside Health Connect.
        // Whichever detects movement first wins.
        sensorMonitor.start(handle)
    }

    override fun stop() {
        healthConnectMonitor.stop()
        sensorMonitor.stop()
    }
}
