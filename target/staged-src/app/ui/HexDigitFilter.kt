/*
 * Lowers one character and keeps it only if hex: 'F' gives 'f', 'g' null.
 */
package app.ui

/** Returns [c] in lower case when it is a hex digit, else null. */
fun hexDigit(c: Char): Char? {
    val lower = Character.toLowerCase(c)
    return if (lower in '0'..'9' || lower in 'a'..'f') lower else null
}
