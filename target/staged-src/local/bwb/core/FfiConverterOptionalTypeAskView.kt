/*
 * Encodes an optional AskView as a presence byte followed, only when present, by the AskView
 * converter's own bytes.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * An FFI converter for nullable AskViews.
 *
 * A leading byte of 0 marks null; 1 is followed by the value.
 */
object FfiConverterOptionalTypeAskView: FfiConverterRustBuffer<AskView?> {
    override fun read(buf: ByteBuffer): AskView? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeAskView.read(buf)
    }

    override fun allocationSize(value: AskView?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // For example, if an AskView needs n bytes, a present value needs n + 1 and a null
            // value needs exactly 1.
            return 1UL + FfiConverterTypeAskView.allocationSize(value)
        }
    }

    override fun write(value: AskView?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeAskView.write(value, buf)
        }
    }
}
