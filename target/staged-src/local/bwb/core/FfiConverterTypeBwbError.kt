/*
 * Maps BwbException to a 4-byte variant tag: 1 is Start, 2 is HardwareKeyGone and 3 is Files. read
 * also takes a message string after the tag.
 */
package local.bwb.core

import java.nio.ByteBuffer

internal object FfiConverterTypeBwbError : FfiConverterRustBuffer<BwbException> {
    override fun read(buf: ByteBuffer): BwbException {

        // Any other tag, including 0, throws instead of producing an exception value.
        return when(buf.getInt()) {
            1 -> BwbException.Start(FfiConverterString.read(buf))
            2 -> BwbException.HardwareKeyGone(FfiConverterString.read(buf))
            3 -> BwbException.Files(FfiConverterString.read(buf))
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: BwbException): ULong = 4UL

    override fun write(value: BwbException, buf: ByteBuffer) {
        // write sends only the tag, which is why allocationSize is a fixed 4 bytes.
        when(value) {
            is BwbException.Start -> {
                buf.putInt(1)
                Unit
            }
            is BwbException.HardwareKeyGone -> {
                buf.putInt(2)
                Unit
            }
            is BwbException.Files -> {
                buf.putInt(3)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
