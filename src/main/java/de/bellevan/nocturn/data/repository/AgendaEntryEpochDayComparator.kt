/*
 * Entries on the same epochDay compare as equal, so a stable sort such as sortedWith keeps their
 * input order.
 */
package de.bellevan.nocturn.data.repository

/** Sortiert AgendaEntries aufsteigend nach epochDay. */
internal class AgendaEntryEpochDayComparator : Comparator<AgendaEntry> {
    override fun compare(o1: AgendaEntry, o2: AgendaEntry) = compareValues(o1.epochDay, o2.epochDay)
}
