/*
 * Enumerates the pause, resume and cancel actions, with an empty companion object.
 */
package local.bwb.core

enum class JobAction {
    
    PAUSE,
    RESUME,
    CANCEL;
    companion object
}
