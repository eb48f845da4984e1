package de.bellevan.nocturn.sound.lethe

/**
 * Every failure of the Lethe API surfaces as this type; its message is shown to the user.
 */
class LetheMediaApiException(message: String, cause: Throwable? = null) : Exception(message, cause)
