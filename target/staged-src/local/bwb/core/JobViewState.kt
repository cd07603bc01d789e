/*
 * Seven stages a JobView can report through its state field.
 */
package local.bwb.core

enum class JobViewState {
    LISTING,
    RUNNING,
    WAITING,
    PAUSED,
    ASKING,
    DONE,
    FAILED;

    companion object
}
