package de.bellevan.nocturn.calendar

/** A null-returning content type lambda for the LazyColumn items. */
internal val NullItemKey: (Any) -> Void? = { null }
