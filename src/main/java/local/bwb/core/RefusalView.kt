/*
 * Why a peer refused a connection.
 */
package local.bwb.core

enum class RefusalView {
    
    VERSION,
    IDENTITY,
    KEY_CHANGED,
    CLOCK,
    NOT_IN_GROUP,
    REFUSED,
    REMOVED,
    CERT_EXPIRED,
    NOT_ADMITTED;
    companion object
}
