/*
 * Mutable record of a clipboard offer: file count, byte count, name and the peer it comes from.
 */
package local.bwb.core

data class ClipView(
  var files: UInt,
  var bytes: ULong,
  var name: String,
  var from: String?,
) {
  companion object
}
