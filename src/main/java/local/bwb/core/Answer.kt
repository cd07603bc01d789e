/*
 * An answer to another device's request: block it from asking, decline, allow once or always allow.
 */
package local.bwb.core

enum class Answer {
    
    BLOCK,
    DECLINE,
    ALLOW,
    ALWAYS;
    companion object
}
