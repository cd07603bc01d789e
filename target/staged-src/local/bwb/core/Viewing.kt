/*
 * Mutable data record whose generated equals, hashCode and copy cover all eleven properties,
 * including the DisplayView list.
 */
package local.bwb.core

data class Viewing (
	var id: kotlin.String, 
	var name: kotlin.String, 
	var accepted: kotlin.Boolean, 
	var x: kotlin.Int, 
	var y: kotlin.Int, 
	var w: kotlin.Int, 
	var h: kotlin.Int, 
	var displays: List<DisplayView>, 
	var display: kotlin.UByte, 
	var hostPointer: kotlin.Boolean, 
	var phone: kotlin.Boolean
) {
    companion object
}
