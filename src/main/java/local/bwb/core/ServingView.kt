/*
 * Mutable record of a transfer this device serves: id, peer, name and progress.
 */
package local.bwb.core

data class ServingView(
  var id: UInt,
  var peer: String,
  var name: String,
  var done: ULong,
  var total: ULong,
) {
  companion object
}
