package de.bellevan.nocturn.contacts

/** A contact's birthday; [year] is null when the entry has no year. */
data class ContactBirthday(
    val contactId: Long,
    val displayName: String,
    val photoUri: String?,
    val month: Int,
    val day: Int,
    val year: Int?,
)
