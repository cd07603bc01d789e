/*
 * Mutable snapshot of one path's health: round-trip time, sent and lost counts, in-use flag,
 * optional via and local endpoint.
 */
package local.bwb.core

/** One path's link health. */
data class LinkView(
    var path: String,
    var via: String?,
    var rttMs: UInt,
    var sent: ULong,
    var lost: ULong,
    var inUse: Boolean,
    var sinceMs: ULong,
    var postQuantum: Boolean,
    var group: Boolean,
    var version: UByte,
    var local: String?,
    var remote: String,
) {
    companion object
}
