/*
 * The app's screens; MainActivity keeps one page for each.
 */
package app.ui

enum class Screen { DEVICES, PAIR, CONTROL, SETTINGS, VIEW, LOG, FILES }

/** The colour table under the other name its callers use. */
typealias Colors = Palette
