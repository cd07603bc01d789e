/*
 * Mutable record naming a peer by id and name.
 */
package local.bwb.core

data class PeerRef(
  var id: String,
  var name: String,
) {
  companion object
}
