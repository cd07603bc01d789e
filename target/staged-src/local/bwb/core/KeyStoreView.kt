/*
 * Two storage choices for the signing key: file or hardware.
 */
package local.bwb.core

/** Where the signing key is stored. */
enum class KeyStoreView {
    FILE, HARDWARE;

    companion object
}
