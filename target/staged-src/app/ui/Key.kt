/*
 * Describes one key: its label, its list of codes and how many columns it spans, which defaults to
 * one.
 */
package app.ui

data class Key(val label: String, val codes: List<Int>, val span: Int = 1)
