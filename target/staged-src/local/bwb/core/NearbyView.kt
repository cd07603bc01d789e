/*
 * Mutable value holding a nearby entry's id, name and phone flag.
 */
package local.bwb.core

data class NearbyView(
    var id: kotlin.String, 
    var name: kotlin.String, 
    var phone: kotlin.Boolean
) {
    companion object
}
