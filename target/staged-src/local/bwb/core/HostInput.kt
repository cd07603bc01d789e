/*
 * Closed set of input event types: pointer coordinates, scroll deltas, numbered buttons, keys by
 * usage code, whole text and editing commands. Because the class is sealed, a when over every
 * HostInput subtype needs no else branch.
 */
package local.bwb.core

sealed class HostInput {
  data class Pointer(val x: Int, val y: Int) : HostInput() {
    companion object
  }

  data class Scroll(val dx: Int, val dy: Int) : HostInput() {
    companion object
  }

  data class Button(val button: UByte, val down: Boolean) : HostInput() {
    companion object
  }

  /** A key, given by its usage code. */
  data class Key(val usage: UShort, val down: Boolean) : HostInput() {
    companion object
  }

  /** A whole string of text. */
  data class Text(val text: String) : HostInput() {
    companion object
  }

  /** An editing command, with optional text. */
  data class Edit(val op: EditOp, val text: String?) : HostInput() {
    companion object
  }

  companion object
}
