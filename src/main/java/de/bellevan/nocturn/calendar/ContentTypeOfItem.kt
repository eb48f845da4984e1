/*
 * Adapts a per-item content-type lookup into one that takes a list index.
 */
package de.bellevan.nocturn.calendar

class ContentTypeOfItem(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
