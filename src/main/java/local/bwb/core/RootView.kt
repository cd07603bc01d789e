/*
 * Mutable record of a file root: its path and label.
 */
package local.bwb.core

data class RootView(
  var path: String,
  var label: String,
) {
  companion object
}
