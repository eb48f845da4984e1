/*
 * The holiday settings use this enum to turn a stored code back into a selectable state via
 * fromCode.
 */
package de.bellevan.nocturn.holidays

/** Die 16 Bundesländer mit ISO-3166-2-Code (so speichert die Datenbank sie) und Anzeigename. */
enum class GermanState(val subdivisionCode: String, val displayName: String) {
    BW("DE-BW", "Baden-Württemberg"),
    BY("DE-BY", "Bayern"),
    BE("DE-BE", "Berlin"),
    BB("DE-BB", "Brandenburg"),
    HB("DE-HB", "Bremen"),
    HH("DE-HH", "Hamburg"),
    HE("DE-HE", "Hessen"),
    MV("DE-MV", "Mecklenburg-Vorpommern"),
    NI("DE-NI", "Niedersachsen"),
    NW("DE-NW", "Nordrhein-Westfalen"),
    RP("DE-RP", "Rheinland-Pfalz"),
    SL("DE-SL", "Saarland"),
    SN("DE-SN", "Sachsen"),
    ST("DE-ST", "Sachsen-Anhalt"),
    SH("DE-SH", "Schleswig-Holstein"),
    TH("DE-TH", "Thüringen");

    /**
     * fromCode scans all entries for an exact, case-sensitive match: "DE-BY" gives BY, while "BY",
     * "de-by" or null give null.
     */
    companion object {
        /** The state stored under [code], or null for an unknown code. */
        fun fromCode(code: String?): GermanState? = entries.firstOrNull { it.subdivisionCode == code }
    }
}
