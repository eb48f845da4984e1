/*
 * Lists the export file formats, each paired with its file extension.
 */
package de.bellevan.nocturn.export

/**
 * Dateiformat des Exports mit Dateiendung.
 */
enum class ExportFormat(val extension: String) {
    PDF("pdf"),
    JPG("jpg"),
    PNG("png"),
}
