/*
 * Reads and writes a PeerView, the largest record here, by chaining fourteen field converters in
 * one fixed order. Besides strings and flags, it nests other converters: a Link value, a sequence
 * of LinkView entries, and optional AccessView and RefusalView values. Each of these consumes its
 * own share of the buffer before the next field starts. read, allocationSize and write must stay
 * in step because the buffer is purely positional.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypePeerView: FfiConverterRustBuffer<PeerView> {
    /**
     * The links sequence is read in full before tried. A misread inside it therefore shifts every
     * later field, from tried through phone.
     */
    override fun read(buf: ByteBuffer): PeerView {
        return PeerView(
            id = FfiConverterString.read(buf),
            name = FfiConverterString.read(buf),
            link = FfiConverterTypeLink.read(buf),
            wan = FfiConverterBoolean.read(buf),
            groupOnly = FfiConverterBoolean.read(buf),
            note = FfiConverterOptionalString.read(buf),
            session = FfiConverterBoolean.read(buf),
            links = FfiConverterSequenceTypeLinkView.read(buf),
            tried = FfiConverterOptionalString.read(buf),
            files = FfiConverterBoolean.read(buf),
            access = FfiConverterOptionalTypeAccessView.read(buf),
            controls = FfiConverterBoolean.read(buf),
            refused = FfiConverterOptionalTypeRefusalView.read(buf),
            phone = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Every field, including the nested sequence and the optional views, adds its own converter's
     * size here. A field written below but missing from this sum would leave the total short of
     * what write emits.
     */
    override fun allocationSize(value: PeerView) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterTypeLink.allocationSize(value.link) +
            FfiConverterBoolean.allocationSize(value.wan) +
            FfiConverterBoolean.allocationSize(value.groupOnly) +
            FfiConverterOptionalString.allocationSize(value.note) +
            FfiConverterBoolean.allocationSize(value.session) +
            FfiConverterSequenceTypeLinkView.allocationSize(value.links) +
            FfiConverterOptionalString.allocationSize(value.tried) +
            FfiConverterBoolean.allocationSize(value.files) +
            FfiConverterOptionalTypeAccessView.allocationSize(value.access) +
            FfiConverterBoolean.allocationSize(value.controls) +
            FfiConverterOptionalTypeRefusalView.allocationSize(value.refused) +
            FfiConverterBoolean.allocationSize(value.phone)
    )

    override fun write(value: PeerView, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.name, buf)
            FfiConverterTypeLink.write(value.link, buf)
            FfiConverterBoolean.write(value.wan, buf)
            FfiConverterBoolean.write(value.groupOnly, buf)
            FfiConverterOptionalString.write(value.note, buf)
            FfiConverterBoolean.write(value.session, buf)
            FfiConverterSequenceTypeLinkView.write(value.links, buf)
            FfiConverterOptionalString.write(value.tried, buf)
            FfiConverterBoolean.write(value.files, buf)
            FfiConverterOptionalTypeAccessView.write(value.access, buf)
            FfiConverterBoolean.write(value.controls, buf)
            FfiConverterOptionalTypeRefusalView.write(value.refused, buf)
            FfiConverterBoolean.write(value.phone, buf)
    }
}
