/*
 * Serializes and deserializes StatusView, a record of fifty-nine fields, by handing each field to
 * its own converter in one fixed sequence. read pulls the fields from the buffer in that sequence
 * and passes them positionally to the StatusView constructor. allocationSize sums the per-field
 * sizes so a caller can size a buffer before write. write emits the same fields in the same
 * sequence. No field carries a tag or name, so position alone identifies it, and the three methods
 * plus the constructor's parameter order must agree exactly.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * Holds no state of its own; each call advances the position of the buffer it is given past the
 * fields it handles.
 */
public object FfiConverterTypeStatusView : FfiConverterRustBuffer<StatusView> {
    /**
     * Kotlin evaluates constructor arguments left to right, so each read below consumes the next
     * field; reordering these lines or the constructor's parameters shifts every later value onto
     * the wrong field. If a nested read throws, for example on a bad enum ordinal, no StatusView
     * is built.
     */
    override fun read(buffer: ByteBuffer): StatusView {
        // Adjacent arguments with the same converter, such as the runs of optional strings or the
        // two optional ClipView values, still decode after a swap, so a misordering there yields
        // wrong data rather than an error.
        return StatusView(
            FfiConverterString.read(buffer),
            FfiConverterString.read(buffer),
            FfiConverterSequenceTypePeerView.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterULong.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterUInt.read(buffer),
            FfiConverterBoolean.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterBoolean.read(buffer),
            FfiConverterUInt.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterUInt.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterBoolean.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterBoolean.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalTypeViewing.read(buffer),
            FfiConverterSequenceTypePeerRef.read(buffer),
            FfiConverterSequenceTypeNearbyView.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterSequenceTypeJobView.read(buffer),
            FfiConverterBoolean.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterUInt.read(buffer),
            FfiConverterSequenceTypeServingView.read(buffer),
            FfiConverterSequenceTypePeerRef.read(buffer),
            FfiConverterSequenceTypeFileModeView.read(buffer),
            FfiConverterOptionalTypeAskView.read(buffer),
            FfiConverterOptionalTypeClipView.read(buffer),
            FfiConverterOptionalTypeClipView.read(buffer),
            FfiConverterTypeSecurityLevel.read(buffer),
            FfiConverterTypeAcceptPeers.read(buffer),
            FfiConverterTypeKeyAlgView.read(buffer),
            FfiConverterUByte.read(buffer),
            FfiConverterTypeKeyStoreView.read(buffer),
            FfiConverterOptionalTypeHwKindView.read(buffer),
            FfiConverterOptionalTypeGroupView.read(buffer),
            FfiConverterOptionalTypeGroupInviteView.read(buffer),
            FfiConverterBoolean.read(buffer),
            FfiConverterBoolean.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalTypePlanView.read(buffer),
            FfiConverterBoolean.read(buffer),
            FfiConverterBoolean.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterOptionalString.read(buffer),
            FfiConverterBoolean.read(buffer),
            FfiConverterBoolean.read(buffer),
        )
    }

    /**
     * Each term is computed from that field's own value, so the total varies per instance;
     * securityLevel always adds 4.
     */
    override fun allocationSize(value: StatusView) =
        (
            FfiConverterString.allocationSize(value.id) +
                FfiConverterString.allocationSize(value.name) +
                FfiConverterSequenceTypePeerView.allocationSize(value.peers) +
                FfiConverterOptionalString.allocationSize(value.code) +
                FfiConverterULong.allocationSize(value.codeExpiresAt) +
                FfiConverterOptionalString.allocationSize(value.lastError) +
                FfiConverterUInt.allocationSize(value.errorSeq) +
                FfiConverterBoolean.allocationSize(value.internet) +
                FfiConverterOptionalString.allocationSize(value.meet) +
                FfiConverterBoolean.allocationSize(value.meetUp) +
                FfiConverterUInt.allocationSize(value.woken) +
                FfiConverterOptionalString.allocationSize(value.promptId) +
                FfiConverterOptionalString.allocationSize(value.promptName) +
                FfiConverterOptionalString.allocationSize(value.request) +
                FfiConverterUInt.allocationSize(value.acceptedSeq) +
                FfiConverterOptionalString.allocationSize(value.acceptedName) +
                FfiConverterBoolean.allocationSize(value.acceptedAlways) +
                FfiConverterOptionalString.allocationSize(value.finding) +
                FfiConverterBoolean.allocationSize(value.screenShare) +
                FfiConverterOptionalString.allocationSize(value.viewPromptId) +
                FfiConverterOptionalString.allocationSize(value.viewPromptName) +
                FfiConverterOptionalString.allocationSize(value.controlPromptId) +
                FfiConverterOptionalString.allocationSize(value.controlPromptName) +
                FfiConverterOptionalTypeViewing.allocationSize(value.viewing) +
                FfiConverterSequenceTypePeerRef.allocationSize(value.viewedBy) +
                FfiConverterSequenceTypeNearbyView.allocationSize(value.nearby) +
                FfiConverterOptionalString.allocationSize(value.nudged) +
                FfiConverterSequenceTypeJobView.allocationSize(value.jobs) +
                FfiConverterBoolean.allocationSize(value.fileAccess) +
                FfiConverterOptionalString.allocationSize(value.filesPromptId) +
                FfiConverterOptionalString.allocationSize(value.filesPromptName) +
                FfiConverterUInt.allocationSize(value.filesSeq) +
                FfiConverterSequenceTypeServingView.allocationSize(value.serving) +
                FfiConverterSequenceTypePeerRef.allocationSize(value.filesBy) +
                FfiConverterSequenceTypeFileModeView.allocationSize(value.fileMode) +
                FfiConverterOptionalTypeAskView.allocationSize(value.ask) +
                FfiConverterOptionalTypeClipView.allocationSize(value.clipOffer) +
                FfiConverterOptionalTypeClipView.allocationSize(value.pasteBig) +
                FfiConverterTypeSecurityLevel.allocationSize(value.securityLevel) +
                FfiConverterTypeAcceptPeers.allocationSize(value.acceptPeers) +
                FfiConverterTypeKeyAlgView.allocationSize(value.keyAlg) +
                FfiConverterUByte.allocationSize(value.keyChangesLeft) +
                FfiConverterTypeKeyStoreView.allocationSize(value.keyStore) +
                FfiConverterOptionalTypeHwKindView.allocationSize(value.hardware) +
                FfiConverterOptionalTypeGroupView.allocationSize(value.group) +
                FfiConverterOptionalTypeGroupInviteView.allocationSize(value.groupInvite) +
                FfiConverterBoolean.allocationSize(value.groupCode) +
                FfiConverterBoolean.allocationSize(value.groupBroken) +
                FfiConverterOptionalString.allocationSize(value.accountLabel) +
                FfiConverterOptionalTypePlanView.allocationSize(value.accountPlan) +
                FfiConverterBoolean.allocationSize(value.licensed) +
                FfiConverterBoolean.allocationSize(value.accountsOpen) +
                FfiConverterOptionalString.allocationSize(value.linkCode) +
                FfiConverterOptionalString.allocationSize(value.linkUrl) +
                FfiConverterOptionalString.allocationSize(value.linkGoogleClient) +
                FfiConverterOptionalString.allocationSize(value.linkGoogleNonce) +
                FfiConverterOptionalString.allocationSize(value.accountNote) +
                FfiConverterBoolean.allocationSize(value.atPeerLimit) +
                FfiConverterBoolean.allocationSize(value.groupFull)
        )

    /**
     * Emits fields in exactly the order read consumes them; the buffer needs at least
     * allocationSize(value) bytes remaining, or a put on the ByteBuffer throws
     * BufferOverflowException.
     */
    override fun write(
        value: StatusView,
        buffer: ByteBuffer,
    ) {
        // id and name lead as plain non-null strings, matching the first two reads.
        FfiConverterString.write(value.id, buffer)
        FfiConverterString.write(value.name, buffer)
        FfiConverterSequenceTypePeerView.write(value.peers, buffer)
        // The code and its codeExpiresAt are separate fields; the expiry is a non-optional ULong,
        // written even when code is null.
        FfiConverterOptionalString.write(value.code, buffer)
        FfiConverterULong.write(value.codeExpiresAt, buffer)
        // lastError is optional, but errorSeq is always written after it.
        FfiConverterOptionalString.write(value.lastError, buffer)
        FfiConverterUInt.write(value.errorSeq, buffer)
        FfiConverterBoolean.write(value.internet, buffer)
        FfiConverterOptionalString.write(value.meet, buffer)
        FfiConverterBoolean.write(value.meetUp, buffer)
        FfiConverterUInt.write(value.woken, buffer)
        // promptId, promptName and request are three consecutive optional strings; swapping any
        // two here and in read would pass the type checks.
        FfiConverterOptionalString.write(value.promptId, buffer)
        FfiConverterOptionalString.write(value.promptName, buffer)
        FfiConverterOptionalString.write(value.request, buffer)
        // acceptedSeq, acceptedName and acceptedAlways form a group of UInt, optional string and
        // boolean.
        FfiConverterUInt.write(value.acceptedSeq, buffer)
        FfiConverterOptionalString.write(value.acceptedName, buffer)
        FfiConverterBoolean.write(value.acceptedAlways, buffer)
        FfiConverterOptionalString.write(value.finding, buffer)
        FfiConverterBoolean.write(value.screenShare, buffer)
        // Four optional strings in a row, an id and then a name for the view prompt and for the
        // control prompt.
        FfiConverterOptionalString.write(value.viewPromptId, buffer)
        FfiConverterOptionalString.write(value.viewPromptName, buffer)
        FfiConverterOptionalString.write(value.controlPromptId, buffer)
        FfiConverterOptionalString.write(value.controlPromptName, buffer)
        // viewing is an optional value, followed by the viewedBy list of peer references.
        FfiConverterOptionalTypeViewing.write(value.viewing, buffer)
        FfiConverterSequenceTypePeerRef.write(value.viewedBy, buffer)
        FfiConverterSequenceTypeNearbyView.write(value.nearby, buffer)
        FfiConverterOptionalString.write(value.nudged, buffer)
        FfiConverterSequenceTypeJobView.write(value.jobs, buffer)
        FfiConverterBoolean.write(value.fileAccess, buffer)
        // The files prompt keeps the same id-then-name order as the other prompts, followed by
        // filesSeq.
        FfiConverterOptionalString.write(value.filesPromptId, buffer)
        FfiConverterOptionalString.write(value.filesPromptName, buffer)
        FfiConverterUInt.write(value.filesSeq, buffer)
        FfiConverterSequenceTypeServingView.write(value.serving, buffer)
        // filesBy uses the same PeerRef sequence converter as viewedBy, so only position
        // distinguishes the two lists.
        FfiConverterSequenceTypePeerRef.write(value.filesBy, buffer)
        FfiConverterSequenceTypeFileModeView.write(value.fileMode, buffer)
        FfiConverterOptionalTypeAskView.write(value.ask, buffer)
        // clipOffer and pasteBig share the optional ClipView converter; their order is the only
        // thing that tells them apart.
        FfiConverterOptionalTypeClipView.write(value.clipOffer, buffer)
        FfiConverterOptionalTypeClipView.write(value.pasteBig, buffer)
        // Goes through FfiConverterTypeSecurityLevel as a four-byte 1-based ordinal; for example,
        // the first declared variant is written as 1.
        FfiConverterTypeSecurityLevel.write(value.securityLevel, buffer)
        FfiConverterTypeAcceptPeers.write(value.acceptPeers, buffer)
        FfiConverterTypeKeyAlgView.write(value.keyAlg, buffer)
        // keyChangesLeft is an unsigned byte, so its range is 0 to 255.
        FfiConverterUByte.write(value.keyChangesLeft, buffer)
        FfiConverterTypeKeyStoreView.write(value.keyStore, buffer)
        // hardware, group and groupInvite are three optional values, each with its own converter.
        FfiConverterOptionalTypeHwKindView.write(value.hardware, buffer)
        FfiConverterOptionalTypeGroupView.write(value.group, buffer)
        FfiConverterOptionalTypeGroupInviteView.write(value.groupInvite, buffer)
        // groupCode and groupBroken are adjacent booleans, another pair that would swap silently.
        FfiConverterBoolean.write(value.groupCode, buffer)
        FfiConverterBoolean.write(value.groupBroken, buffer)
        FfiConverterOptionalString.write(value.accountLabel, buffer)
        // accountPlan is optional and sits between the optional accountLabel and the licensed
        // flag.
        FfiConverterOptionalTypePlanView.write(value.accountPlan, buffer)
        FfiConverterBoolean.write(value.licensed, buffer)
        FfiConverterBoolean.write(value.accountsOpen, buffer)
        // Five optional strings run from linkCode to accountNote; as with the other runs, only
        // position separates them.
        FfiConverterOptionalString.write(value.linkCode, buffer)
        FfiConverterOptionalString.write(value.linkUrl, buffer)
        FfiConverterOptionalString.write(value.linkGoogleClient, buffer)
        FfiConverterOptionalString.write(value.linkGoogleNonce, buffer)
        FfiConverterOptionalString.write(value.accountNote, buffer)
        // atPeerLimit and groupFull close the record; a new field appended here must be appended
        // at the same point in read, allocationSize and the constructor.
        FfiConverterBoolean.write(value.atPeerLimit, buffer)
        FfiConverterBoolean.write(value.groupFull, buffer)
    }
}
