/*
 * Deletes the selection, or one code point before a collapsed cursor, and returns the new text
 * with the cursor position; at the start of the text nothing changes.
 */
package app.ui

object BackspaceAtFunction : (String, Int, Int) -> Pair<String, Int> {
    override fun invoke(content: String, selectionStart: Int, selectionEnd: Int): Pair<String, Int> {
        val (start, end) = AppUtils.clampRange(selectionStart, selectionEnd, content)
        if (start != end) return content.removeRange(start, end) to start
        if (start == 0) return content to 0
        // Delete the whole code point before the cursor, so a surrogate pair goes at once.
        val before = content.offsetByCodePoints(start, -1)
        return content.removeRange(before, start) to before
    }
}
