package de.bellevan.nocturn.alarm

import de.bellevan.nocturn.data.db.AlarmEntity

class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<AlarmEntity>,
) : (Int) -> Any? {
    /**
     * Hands the whole alarm entity, not its index, to contentType.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
