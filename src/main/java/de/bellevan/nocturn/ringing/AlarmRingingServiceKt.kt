@file:JvmName("AlarmRingingServiceKt")

package de.bellevan.nocturn.ringing

private const val STOP_PAUSE_MIN_MILLIS = 400L

private const val STOP_PAUSE_MAX_MILLIS = 1_000L

private const val STOP_QUICK_CHECK_WINDOW_MILLIS = 5_000L

private const val ESCALATION_STEP_MILLIS = 60_000L

private const val SNOOZE_MIN_MINUTES = 3L

private const val SNOOZE_MAX_MINUTES = 5L

internal const val CHANNEL_ALARM: String = "alarm_ringing"

internal const val NOTIFICATION_ID_RINGING: Int = 1001

/**
 * AlarmRingingActivity reads these keys, and an absent hour or minute becomes 0.
 */
internal const val EXTRA_LABEL: String = "extra_label"

internal const val EXTRA_HOUR: String = "extra_hour"

internal const val EXTRA_MINUTE: String = "extra_minute"

internal const val ACTION_RING: String = "de.bellevan.nocturn.action.RING"

/**
 * AlarmRingingActivity sends these to AlarmRingingService when Snooze or Stop is tapped.
 */
internal const val ACTION_SNOOZE: String = "de.bellevan.nocturn.action.SNOOZE"

internal const val ACTION_STOP: String = "de.bellevan.nocturn.action.STOP"
