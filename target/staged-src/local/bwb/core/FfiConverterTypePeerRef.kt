/*
 * Converts a PeerRef to and from the buffer as two strings, id then name. The layout is
 * positional, so swapping the order in only read or only write would exchange the two values.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypePeerRef: FfiConverterRustBuffer<PeerRef> {
    override fun read(buf: ByteBuffer): PeerRef {
        return PeerRef(
            id = FfiConverterString.read(buf),
            name = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: PeerRef) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.name)
    )

    override fun write(value: PeerRef, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.name, buf)
    }
}
