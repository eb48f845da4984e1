package de.bellevan.nocturn.sync

import android.util.Xml
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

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

/**
 * Liest eine WebDAV-Antwort als Baum und liefert das Wurzelelement (z. B. `multistatus`).
 * Namen ohne Namensraum-Praefix, Text = eigener Text des Elements (getrimmt, CDATA bleibt).
 */
internal fun parseXmlTree(xml: String): XmlNode {
    if (xml.isBlank()) return XmlNode("", "", emptyList())
    val parser = Xml.newPullParser().apply {
        setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        setInput(StringReader(xml))
    }
    while (parser.next() != XmlPullParser.START_TAG) Unit
    return parser.readElement()
}

private fun XmlPullParser.readElement(): XmlNode {
    val elementName = name
    val text = StringBuilder()
    val children = mutableListOf<XmlNode>()
    while (true) {
        when (next()) {
            XmlPullParser.START_TAG -> children += readElement()
            XmlPullParser.TEXT -> text.append(getText())
            XmlPullParser.END_TAG -> return XmlNode(elementName, text.toString().trim(), children)
        }
    }
}
