/*
 * The three states of an ioBroker connection attempt: idle, loading, error.
 */
package de.bellevan.nocturn.iobroker

sealed interface IoBrokerConnectState {
    data object Idle : IoBrokerConnectState
    data object Loading : IoBrokerConnectState
    data object Error : IoBrokerConnectState
}
