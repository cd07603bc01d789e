/*
 * Mutable value pairing a network interface's name with its label.
 */
package local.bwb.core

data class NetworkInterface(
    var name: kotlin.String, 
    var label: kotlin.String
) {
    companion object
}
