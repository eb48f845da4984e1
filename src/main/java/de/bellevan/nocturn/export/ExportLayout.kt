package de.bellevan.nocturn.export

/**
 * Layout des Druck-/PDF-Exports.
 *
 * @property ONE_PAGE_TOTAL  Ein Blatt für den gesamten Zeitraum.
 * @property ONE_PAGE_PER_MONTH Eine Seite pro Monat.
 */
enum class ExportLayout {
    /**
     * Reordering or renaming entries changes their ordinal and name values.
     */
    ONE_PAGE_TOTAL,
    ONE_PAGE_PER_MONTH,
}
