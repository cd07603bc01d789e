/*
 * Mutable record of a peer's files mode: its id, name and state.
 */
package local.bwb.core

data class FileModeView(
  var id: String,
  var name: String,
  var state: String,
) {
  companion object
}
