package de.bellevan.nocturn.sync

/**
 * Datenträgige Repräsentation eines XML-Knotens.
 */
internal data class XmlNode(
    val name: String,
    val text: String,
    val children: List<XmlNode>
) {
    /**
     * Compares name exactly and looks only at direct children.
     */
    fun firstChild(localName: String): XmlNode? = children.firstOrNull { it.name == localName }

    fun allChildren(localName: String): List<XmlNode> = children.filter { it.name == localName }

    /** Rekursiv nach einem Knoten mit [localName] suchen; direkte Kinder werden zuerst geprüft. */
    fun findDescendant(localName: String): XmlNode? {
        // The node itself is never matched. A matching direct child wins over a deeper match;
        // otherwise subtrees are searched depth-first in order.
        firstChild(localName)?.let { return it }
        for (child in children) {
            val found = child.findDescendant(localName)
            if (found != null) return found
        }
        return null
    }
}
