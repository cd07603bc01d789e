/*
 * Mutable record of a transfer's question about one file that already exists: the job, the name and both sizes.
 */
package local.bwb.core

data class AskView(
  var job: UInt,
  var name: String,
  var newSize: ULong,
  var oldSize: ULong,
) {
  companion object
}
