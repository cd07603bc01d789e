/*
 * Keeps hex digits and lowercases them: 'B' becomes 'b', and 'g' becomes null.
 */
package app.ui

object IdDigitFilter : (Char) -> Char? {
    override fun invoke(raw: Char): Char? {
        val c = raw.lowercaseChar()
        return c.takeIf { it in '0'..'9' || it in 'a'..'f' }
    }
}
