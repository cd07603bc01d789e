/*
 * Mutable record of a group's name, holder state, members and inviting peer.
 */
package local.bwb.core

data class GroupView(
  var name: String,
  var held: Boolean,
  var holder: String,
  var members: List<PeerRef>,
  var inviting: PeerRef?,
) {
  companion object
}
