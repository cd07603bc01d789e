/*
 * What a transfer does with a file that already exists at its destination.
 */
package local.bwb.core

enum class ConflictChoice {
    
    OVERWRITE,
    KEEP_BOTH,
    SKIP;
    companion object
}
