package de.bellevan.nocturn.alarm

import de.bellevan.nocturn.data.db.AlarmEntity

class ItemKeyAt(
    private val key: AlarmEntity.() -> Any,
    private val items: List<AlarmEntity>,
) : (Int) -> Any {
    /**
     * An index outside items throws. Keys must be unique within the lazy list.
     */
    override fun invoke(index: Int) = items[index].key()
}
