/*
 * Mutable record of one peer as the status reports it: its link state, sessions, access and why it refused.
 */
package local.bwb.core

data class PeerView(
  var id: String,
  var name: String,
  var link: Link,
  var wan: Boolean,
  var groupOnly: Boolean,
  var note: String?,
  var session: Boolean,
  var links: List<LinkView>,
  var tried: String?,
  var files: Boolean,
  var access: AccessView?,
  var controls: Boolean,
  var refused: RefusalView?,
  var phone: Boolean,
) {
  companion object
}
