/*
 * Mutable record of one directory entry: name, folder flag, size and modification time in milliseconds.
 */
package local.bwb.core

data class EntryView(
  var name: String,
  var dir: Boolean,
  var size: ULong,
  var mtimeMs: ULong,
) {
  companion object
}
