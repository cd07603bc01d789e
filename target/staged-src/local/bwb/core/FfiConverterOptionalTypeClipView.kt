/*
 * Encodes an optional ClipView as a flag byte, 0 for null and 1 for present, followed by the
 * ClipView encoding when present.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * An FFI converter for nullable ClipViews.
 *
 * A leading byte of 0 marks null; 1 is followed by the value.
 */
object FfiConverterOptionalTypeClipView: FfiConverterRustBuffer<ClipView?> {
    override fun read(buf: ByteBuffer): ClipView? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeClipView.read(buf)
    }

    override fun allocationSize(value: ClipView?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeClipView.allocationSize(value)
        }
    }

    override fun write(value: ClipView?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The flag is written before the value because read consumes it first.
            buf.put(1)
            FfiConverterTypeClipView.write(value, buf)
        }
    }
}
