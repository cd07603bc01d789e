/*
 * Encodes an optional PeerRef as a flag byte plus, when present, the PeerRef converter's bytes,
 * keeping the layout that read expects.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * An FFI converter for nullable PeerRefs.
 *
 * A leading byte of 0 marks null; 1 is followed by the value.
 */
object FfiConverterOptionalTypePeerRef: FfiConverterRustBuffer<PeerRef?> {
    override fun read(buf: ByteBuffer): PeerRef? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypePeerRef.read(buf)
    }

    override fun allocationSize(value: PeerRef?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypePeerRef.allocationSize(value)
        }
    }

    override fun write(value: PeerRef?, buf: ByteBuffer) {
        // Null writes only a 0 byte, and the inner PeerRef converter is never called for it.
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypePeerRef.write(value, buf)
        }
    }
}
