/*
 * Mutable record of one display's position and size on the viewed screen.
 */
package local.bwb.core

data class DisplayView(
  var x: Int,
  var y: Int,
  var w: Int,
  var h: Int,
) {
  companion object
}
