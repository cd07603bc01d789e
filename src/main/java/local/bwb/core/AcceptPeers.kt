/*
 * Which devices may connect: any bwb, post-quantum ones only, or group members only.
 */
package local.bwb.core

enum class AcceptPeers {
    
    ANY,
    POST_QUANTUM,
    GROUP;
    companion object
}
