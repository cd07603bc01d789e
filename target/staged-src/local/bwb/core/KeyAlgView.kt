/*
 * Five signing algorithms: three elliptic-curve, two post-quantum ML-DSA variants.
 */
package local.bwb.core

/** The signing key's algorithm. */
enum class KeyAlgView {
    ED25519, P256, P384, ML_DSA65, ML_DSA87;

    companion object
}
