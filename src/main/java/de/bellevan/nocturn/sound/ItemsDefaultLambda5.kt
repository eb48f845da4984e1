package de.bellevan.nocturn.sound

import kotlin.jvm.internal.Lambda

/**
 * Maps any item, including null, to null; holds no state.
 */
object ItemsDefaultLambda5 : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
