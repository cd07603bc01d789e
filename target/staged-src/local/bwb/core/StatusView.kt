/*
 * Holds one snapshot of the device's state for display, covering identity, peers, pairing,
 * prompts, screen and file sharing, keys, group and account linking, with null meaning absent in
 * each optional field. As a data class, its equals compares every field, so two snapshots carrying
 * the same error text still differ when errorSeq differs, and likewise for acceptedSeq and
 * filesSeq. Every field is a var, so an instance can change after it is handed out, and copy()
 * duplicates only references, leaving lists shared. Paired prompt fields such as promptId and
 * promptName are separate nullables, so the type never forces them to be set together.
 */
package local.bwb.core

/** A summary of this device's current status, as shown by the UI. */
data class StatusView(
    var id: String,
    var name: String,
    var peers: List<PeerView>,
    /** The current pairing code, when waiting to pair. */
    var code: String?,
    /** Expiry of [code], when there is one. */
    var codeExpiresAt: ULong,
    /** The latest error to surface. */
    var lastError: String?,
    /** Changes with each new error, so listeners can tell repeats apart. */
    var errorSeq: UInt,
    /** Whether we currently believe we're on the internet. */
    var internet: Boolean,
    /** The "meet up" pairing secret, when there is one. */
    var meet: String?,
    /** Whether "meet up" pairing mode is open. */
    var meetUp: Boolean,
    /** Count of devices woken. */
    var woken: UInt,
    /** A pending reach prompt: the requester's id, and their name when known. */
    var promptId: String?,
    var promptName: String?,
    /** A live request id; null once it resolves. */
    var request: String?,
    /** Changes with each accepted request. */
    var acceptedSeq: UInt,
    /** The name a just-accepted request came from. */
    var acceptedName: String?,
    /** The accept was remembered, not one-off. */
    var acceptedAlways: Boolean,
    var finding: String?,
    /** This device is running as a screen-share host. */
    var screenShare: Boolean,
    /** A pending viewer prompt: the requester's id, and their name when known. */
    var viewPromptId: String?,
    var viewPromptName: String?,
    /** A pending control prompt, with the same shape. */
    var controlPromptId: String?,
    var controlPromptName: String?,
    /** The screen this device is viewing right now. */
    var viewing: Viewing?,
    var viewedBy: List<PeerRef>,
    var nearby: List<NearbyView>,
    /** A just-nudged device; null when there's nothing to say. */
    var nudged: String?,
    var jobs: List<JobView>,
    var fileAccess: Boolean,
    var filesPromptId: String?,
    var filesPromptName: String?,
    var filesSeq: UInt,
    var serving: List<ServingView>,
    var filesBy: List<PeerRef>,
    var fileMode: List<FileModeView>,
    /** A pending ask. */
    var ask: AskView?,
    /** A pending clipboard offer. */
    var clipOffer: ClipView?,
    var pasteBig: ClipView?,
    var securityLevel: SecurityLevel,
    var acceptPeers: AcceptPeers,
    /** The active signing algorithm and its remaining changes. */
    var keyAlg: KeyAlgView,
    var keyChangesLeft: UByte,
    /** Where the identity key is kept. */
    var keyStore: KeyStoreView,
    /** The hardware-key provider, when hardware-held; null otherwise. */
    var hardware: HwKindView?,
    /** The group facts, when this device is in a group; null otherwise. */
    var group: GroupView?,
    /** A group invite awaiting this device's accept. */
    var groupInvite: GroupInviteView?,
    var groupCode: Boolean,
    var groupBroken: Boolean,
    var accountLabel: String?,
    var accountPlan: PlanView?,
    var licensed: Boolean,
    var accountsOpen: Boolean,
    /** The current link code and the URL to show with it. */
    var linkCode: String?,
    var linkUrl: String?,
    /** A sign-in-with-Google request: the client id and the nonce it must carry. */
    var linkGoogleClient: String?,
    var linkGoogleNonce: String?,
    /** The last account outcome in words. */
    var accountNote: String?,
    var atPeerLimit: Boolean,
    var groupFull: Boolean,
) {
    // The empty companion gives extension functions and properties a place to attach as
    // StatusView.Companion members, so they can be called as StatusView.name without an instance.
    companion object
}
