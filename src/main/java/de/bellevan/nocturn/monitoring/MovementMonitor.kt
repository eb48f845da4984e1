package de.bellevan.nocturn.monitoring

/**
 * Detects whether the user is genuinely up and walking, not just shutting off
 * the alarm. [onConfirmed] fires at most once per [start]/[stop] cycle.
 */
interface MovementMonitor {
    /**
     * Implementations may return without ever calling onConfirmed.
     */
    fun start(onConfirmed: () -> Unit)

    fun stop()
}
