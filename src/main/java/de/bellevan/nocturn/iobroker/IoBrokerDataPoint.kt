/*
 * One ioBroker state: its id, a display label, and its current value, which may be null.
 */
package de.bellevan.nocturn.iobroker

data class IoBrokerDataPoint(
    val id: String,
    val name: String,
    val value: String?,
)
