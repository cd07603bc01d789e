/*
 * How a peer's access of one kind is granted: ask each time, blocked, or always.
 */
package local.bwb.core

enum class GrantView {
    
    ASK,
    BLOCK,
    ALWAYS;
    companion object
}
