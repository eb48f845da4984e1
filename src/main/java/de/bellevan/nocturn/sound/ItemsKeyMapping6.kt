package de.bellevan.nocturn.sound

import kotlin.jvm.internal.Lambda

class ItemsKeyMapping6(val key: Function1<Any?,Any?>,
                       val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    // Throws IndexOutOfBoundsException for an index outside items, before key runs.
    return key.invoke(items[index])
  }
}
