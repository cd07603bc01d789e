/*
 * Mutable record of an invitation to a device group: who sent it, their name and the group.
 */
package local.bwb.core

data class GroupInviteView(
  var from: String,
  var fromName: String,
  var group: String,
) {
  companion object
}
