package de.bellevan.nocturn.iobroker

/**
 * Log tag for messages written from this file.
 */
private const val TAG = "IoBrokerClient"
