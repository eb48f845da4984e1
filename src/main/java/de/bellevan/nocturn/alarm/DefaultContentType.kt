package de.bellevan.nocturn.alarm

/**
 * Returns null for every item, so all items share one content type.
 */
object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
