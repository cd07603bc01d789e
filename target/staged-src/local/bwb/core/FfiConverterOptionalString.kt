/*
 * Wraps the String converter with a one-byte presence flag. Read, allocationSize and write must
 * agree on that flag so that the fields after it stay aligned.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * An FFI converter for nullable Strings.
 *
 * A leading byte of 0 marks null; 1 is followed by the string.
 */
object FfiConverterOptionalString: FfiConverterRustBuffer<String?> {
    override fun read(buf: ByteBuffer): String? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterString.read(buf)
    }

    override fun allocationSize(value: String?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // A present string costs the flag byte plus whatever FfiConverterString reports for
            // it.
            return 1UL + FfiConverterString.allocationSize(value)
        }
    }

    override fun write(value: String?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterString.write(value, buf)
        }
    }
}
