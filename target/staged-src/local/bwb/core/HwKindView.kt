/*
 * Enumerates the hardware kinds that can be reported, with an empty companion object.
 */
package local.bwb.core

enum class HwKindView {
    
    TPM,
    TEE,
    STRONG_BOX;
    companion object
}
