/*
 * Holds an item's rel string, a dir flag, size and done as unsigned longs, and a state string; all
 * fields are mutable.
 */
package local.bwb.core

data class ItemView (
    var `rel`: kotlin.String, 
    var `dir`: kotlin.Boolean, 
    var `size`: kotlin.ULong, 
    var `done`: kotlin.ULong, 
    var `state`: kotlin.String
) {
    
    companion object {}
    override fun toString() : String {
        return("ItemView(rel=${rel}, dir=${dir}, size=${size}, done=${done}, state=${state})")
    }

}
