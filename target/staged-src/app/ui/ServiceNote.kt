package app.ui

/** A service note: its title, its text and its action. */
data class ServiceNote(val title: String, val text: String, val action: String)
