/*
 * Mutable snapshot of one transfer job: peer, direction, file and byte counts, rate, state,
 * trouble text and skipped files.
 */
package local.bwb.core

/** One transfer job's progress. */
data class JobView(
    var id: UInt,
    var peerId: String,
    var peerName: String,
    var up: Boolean,
    var name: String,
    var files: UInt,
    var filesDone: UInt,
    var bytes: ULong,
    var done: ULong,
    var rate: ULong,
    var state: JobViewState,
    var trouble: String?,
    var retry: Boolean,
    var skipped: UInt,
) {
    companion object
}
