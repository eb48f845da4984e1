package de.bellevan.nocturn.calendar

// Default per-item lookup that yields no value for any item.
object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument; every item, including null, yields null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
