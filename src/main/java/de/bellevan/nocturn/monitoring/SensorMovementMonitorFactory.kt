/*
 * Builds a new SensorMovementMonitor on the Hilt-injected application context for each call, so
 * callers never share sensor state.
 */
package de.bellevan.nocturn.monitoring

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class SensorMovementMonitorFactory @Inject constructor(
    @param:ApplicationContext private val context: Context,
) {
    fun create(): SensorMovementMonitor = SensorMovementMonitor(context)
}
