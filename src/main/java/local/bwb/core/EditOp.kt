/*
 * Edit operations a controlling device sends to the host.
 */
package local.bwb.core

enum class EditOp {
    
    COPY,
    CUT,
    PASTE,
    SELECT_ALL;
    companion object
}
