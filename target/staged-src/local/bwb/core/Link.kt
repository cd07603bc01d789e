/*
 * Four exclusive link states one peer can be in at once.
 */
package local.bwb.core

/** Link state with one peer. */
enum class Link {
    OFFLINE, CONNECTED, CONTROLLING, CONTROLLED;

    companion object
}
