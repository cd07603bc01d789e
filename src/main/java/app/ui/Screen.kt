/*
 * The app's screens; MainActivity keeps one page for each.
 */
package app.ui

enum class Screen { DEVICES, PAIR, CONTROL, SETTINGS, VIEW, LOG, FILES }

/** The pages' common interface under the other name its callers use. */
typealias ViewerCallbacks = StatusPanel

/** The colour table under the other name its callers use. */
typealias Colors = Palette
