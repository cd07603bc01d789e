/*
 * Passes digits 0 to 9 unchanged and maps every other character to null.
 */
package app.ui

/** Digits only. */
object CodeDigitFilter : (Char) -> Char? {
    override fun invoke(c: Char): Char? = c.takeIf { it in '0'..'9' }
}
