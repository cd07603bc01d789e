/*
 * Mutable record of what a peer may do here: control, view and files grants, and the clipboard.
 */
package local.bwb.core

data class AccessView(
  var control: GrantView,
  var view: GrantView,
  var files: GrantView,
  var clipboard: Boolean,
) {
  companion object
}
