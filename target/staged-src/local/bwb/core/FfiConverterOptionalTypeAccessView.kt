/*
 * Wraps the AccessView converter behind a one-byte presence flag. Read, size and write stay in
 * step, so the buffer fields that follow remain aligned.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * An FFI converter for nullable AccessViews.
 *
 * A leading byte of 0 marks null; 1 is followed by the value.
 */
object FfiConverterOptionalTypeAccessView: FfiConverterRustBuffer<AccessView?> {
    override fun read(buf: ByteBuffer): AccessView? {
        // Any nonzero flag byte counts as present, and the encoded value follows it directly.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeAccessView.read(buf)
    }

    override fun allocationSize(value: AccessView?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeAccessView.allocationSize(value)
        }
    }

    override fun write(value: AccessView?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeAccessView.write(value, buf)
        }
    }
}
