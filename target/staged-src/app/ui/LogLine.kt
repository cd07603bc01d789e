/*
 * Holds one log entry: its time, an integer level and text.
 */
package app.ui

internal data class LogLine(val time: Long, val level: Int, val text: String)
