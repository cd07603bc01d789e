/*
 * The connection security level.
 */
package local.bwb.core

enum class SecurityLevel {
    
    STANDARD,
    HIGH,
    MAXIMUM;
    companion object
}
