/*
 * Converts a LinkView record to and from a byte buffer by reading and writing its twelve fields
 * one after another, each with its own per-type converter. read, allocationSize and write must
 * list the fields in the same order. The buffer carries no field names or tags, so each value is
 * found only by where the one before it ended.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeLinkView: FfiConverterRustBuffer<LinkView> {
    /**
     * Fields are read strictly in sequence, so swapping two lines here, or changing only read or
     * only write, would misread every field that comes after the swap.
     */
    override fun read(buf: ByteBuffer): LinkView {
        return LinkView(
            path = FfiConverterString.read(buf),
            via = FfiConverterOptionalString.read(buf),
            rttMs = FfiConverterUInt.read(buf),
            sent = FfiConverterULong.read(buf),
            lost = FfiConverterULong.read(buf),
            inUse = FfiConverterBoolean.read(buf),
            sinceMs = FfiConverterULong.read(buf),
            postQuantum = FfiConverterBoolean.read(buf),
            group = FfiConverterBoolean.read(buf),
            version = FfiConverterUByte.read(buf),
            local = FfiConverterOptionalString.read(buf),
            remote = FfiConverterString.read(buf),
        )
    }

    /**
     * The total is the sum of each field's own allocationSize. A field added to write but not here
     * would leave this total smaller than what write actually emits.
     */
    override fun allocationSize(value: LinkView) = (
            FfiConverterString.allocationSize(value.path) +
            FfiConverterOptionalString.allocationSize(value.via) +
            FfiConverterUInt.allocationSize(value.rttMs) +
            FfiConverterULong.allocationSize(value.sent) +
            FfiConverterULong.allocationSize(value.lost) +
            FfiConverterBoolean.allocationSize(value.inUse) +
            FfiConverterULong.allocationSize(value.sinceMs) +
            FfiConverterBoolean.allocationSize(value.postQuantum) +
            FfiConverterBoolean.allocationSize(value.group) +
            FfiConverterUByte.allocationSize(value.version) +
            FfiConverterOptionalString.allocationSize(value.local) +
            FfiConverterString.allocationSize(value.remote)
    )

    override fun write(value: LinkView, buf: ByteBuffer) {
            FfiConverterString.write(value.path, buf)
            FfiConverterOptionalString.write(value.via, buf)
            FfiConverterUInt.write(value.rttMs, buf)
            FfiConverterULong.write(value.sent, buf)
            FfiConverterULong.write(value.lost, buf)
            FfiConverterBoolean.write(value.inUse, buf)
            FfiConverterULong.write(value.sinceMs, buf)
            FfiConverterBoolean.write(value.postQuantum, buf)
            FfiConverterBoolean.write(value.group, buf)
            FfiConverterUByte.write(value.version, buf)
            FfiConverterOptionalString.write(value.local, buf)
            FfiConverterString.write(value.remote, buf)
    }
}
