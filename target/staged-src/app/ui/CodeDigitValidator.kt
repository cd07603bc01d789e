/*
 * Accepts digits 0 to 9 as they are and rejects everything else with null.
 */
package app.ui

object CodeDigitValidator : (Char) -> Char? {
    override fun invoke(c: Char): Char? = c.takeIf { it in '0'..'9' }
}
