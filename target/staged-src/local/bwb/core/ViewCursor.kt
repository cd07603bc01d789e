/*
 * Mutable data class holding a UByte slot, a name, and Int x and y.
 */
package local.bwb.core

data class ViewCursor (
    var slot: kotlin.UByte,
    var name: kotlin.String,
    var x: kotlin.Int,
    var y: kotlin.Int
) {
    companion object
}
