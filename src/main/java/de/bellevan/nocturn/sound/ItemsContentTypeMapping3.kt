package de.bellevan.nocturn.sound

import kotlin.jvm.internal.Lambda

class ItemsContentTypeMapping3(val contentType: Function1<Any?,Any?>,
                               val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    // Throws IndexOutOfBoundsException for an index outside items, before contentType runs.
    return contentType.invoke(items[index])
  }
}
