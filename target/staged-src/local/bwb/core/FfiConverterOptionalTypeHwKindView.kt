/*
 * Adds a one-byte null marker in front of the HwKindView converter's encoding. Read, size and
 * write all branch on the same flag.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * An FFI converter for nullable HwKindViews.
 *
 * A leading byte of 0 marks null; 1 is followed by the value.
 */
object FfiConverterOptionalTypeHwKindView: FfiConverterRustBuffer<HwKindView?> {
    override fun read(buf: ByteBuffer): HwKindView? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeHwKindView.read(buf)
    }

    override fun allocationSize(value: HwKindView?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeHwKindView.allocationSize(value)
        }
    }

    override fun write(value: HwKindView?, buf: ByteBuffer) {
        // A null value produces only the 0 byte, matching the 1-byte size reported for null.
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeHwKindView.write(value, buf)
        }
    }
}
