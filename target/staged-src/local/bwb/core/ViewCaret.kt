/*
 * Mutable data class of three Int fields, with an empty companion.
 */
package local.bwb.core

data class ViewCaret (
    var x: kotlin.Int,
    var y: kotlin.Int,
    var h: kotlin.Int
) {
    companion object
}
